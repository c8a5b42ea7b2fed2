// Stand-in for Forge 47, the mod loader host: RegisterParticleProvidersEvent, only what the mod uses.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.registries.DeferredRegister;

public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {
  /** Host record: the particle types the mod gave providers. */
  public static final List<ParticleType<?>> TYPES = new ArrayList<>();

  /** The sprites are the ones named after the type's registry id (assets/ns/particles/path.json). */
  public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
      ParticleEngine.SpriteParticleRegistration<T> registration) {
    ParticleEngine.register(type, DeferredRegister.idOf(type), registration);
    TYPES.add(type);
  }
}
