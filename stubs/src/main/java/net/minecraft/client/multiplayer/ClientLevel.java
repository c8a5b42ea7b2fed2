// Stand-in for Minecraft 1.20.1, the host: ClientLevel, only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * The client's view of a level. In this single-player host it shares the server level's blocks,
 * block entities, entities and time; its particles and local sounds go to the client.
 */
public class ClientLevel extends Level {
  private final Minecraft minecraft;

  public ClientLevel(Minecraft minecraft, Level server) {
    super(server.m_46472_(), true, server);
    this.minecraft = minecraft;
  }

  /** Recorded, and made through the particle provider registered for its type (if any). */
  @Override
  public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
    super.m_7106_(type, x, y, z, dx, dy, dz);
    minecraft.f_91061_.m_107370_(type, x, y, z, dx, dy, dz);
  }

  /** Recorded, and played through the client's sound manager. */
  @Override
  public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    super.m_7785_(x, y, z, sound, source, volume, pitch, delayed);
    minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), source, volume, pitch, f_46441_,
        false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
  }
}
