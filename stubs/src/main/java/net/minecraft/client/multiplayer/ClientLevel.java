// Stand-in for Minecraft 1.20.1, the host: ClientLevel, only what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

/**
 * The client's copy of the server's level, kept in step as a single-player client is: its own blocks,
 * block entities and entities, told of the server's changes; the clock is the server's. Its particles
 * and local sounds go to the client.
 */
public class ClientLevel extends Level {
  /** A server entity's client copy and what was last sent of it. */
  private static final class Tracked {
    final Entity copy;
    Vec3 pos, motion;
    float yaw, pitch;
    Tracked(Entity copy) { this.copy = copy; }
  }

  private final Minecraft minecraft;
  private final Level server;
  private final Map<Entity, Tracked> tracked = new LinkedHashMap<>();

  public ClientLevel(Minecraft minecraft, Level server) {
    super(server.m_46472_(), true, server);
    this.minecraft = minecraft;
    this.server = server;
    if (server instanceof ServerLevel level) level.client = this;
  }

  /**
   * The time is read from the server level; the game's client level keeps its own clock, set from
   * the server's time packets.
   */
  @Override public long m_46467_() { return server.m_46467_(); }

  /** The server added an entity: a copy made by its type for this level, as the spawn packet and its data make it. */
  public void spawn(Entity entity) {
    if (entity instanceof Player || tracked.containsKey(entity)) return; // the local player stands for the server's
    Entity copy = entity.m_6095_().m_20615_(this);
    if (copy == null) return;
    copy.m_20234_(entity.m_19879_());
    copy.m_20084_(entity.m_20148_());
    copy.m_146922_(copy.f_19859_ = entity.m_146908_());
    copy.m_146926_(copy.f_19860_ = entity.m_146909_());
    copy.m_146884_(entity.m_20182_());
    copy.f_19854_ = entity.m_20185_();
    copy.f_19855_ = entity.m_20186_();
    copy.f_19856_ = entity.m_20189_();
    copy.m_20256_(entity.m_20184_());
    if (entity instanceof IEntityAdditionalSpawnData data && copy instanceof IEntityAdditionalSpawnData into) {
      FriendlyByteBuf buf = new FriendlyByteBuf();
      data.writeSpawnData(buf);
      into.readSpawnData(buf);
    }
    copy.m_20088_().assignFrom(entity.m_20088_());
    Tracked t = new Tracked(copy);
    t.pos = entity.m_20182_();
    t.motion = entity.m_20184_();
    t.yaw = entity.m_146908_();
    t.pitch = entity.m_146909_();
    tracked.put(entity, t);
    m_7967_(copy);
  }

  /**
   * After each server tick: moved entities are sent where they are now (lerpTo) and whether on the
   * ground, their motion and changed synced data follow, riding is copied, and removed ones go.
   */
  public void track() {
    for (var it = tracked.entrySet().iterator(); it.hasNext(); ) {
      var entry = it.next();
      Entity entity = entry.getKey();
      Tracked t = entry.getValue();
      if (entity.m_213877_() || entity.m_9236_() != server) {
        t.copy.m_146870_();
        it.remove();
        continue;
      }
      if (!entity.m_20182_().equals(t.pos) || entity.m_146908_() != t.yaw || entity.m_146909_() != t.pitch) {
        t.pos = entity.m_20182_();
        t.yaw = entity.m_146908_();
        t.pitch = entity.m_146909_();
        t.copy.m_6453_(t.pos.f_82479_, t.pos.f_82480_, t.pos.f_82481_, t.yaw, t.pitch, 3, false);
      }
      if (t.copy.m_20096_() != entity.m_20096_()) t.copy.m_6853_(entity.m_20096_());
      if (!entity.m_20184_().equals(t.motion)) t.copy.m_20256_(t.motion = entity.m_20184_());
      t.copy.m_20088_().assignFrom(entity.m_20088_());
    }
    tracked.forEach((entity, t) -> ride(t.copy, entity.m_20202_()));
    if (minecraft.f_91074_ != null && minecraft.f_91074_.server != null) ride(minecraft.f_91074_, minecraft.f_91074_.server.m_20202_());
  }

  /** The copy rides the copy of the server entity's vehicle, or nothing. */
  private void ride(Entity copy, Entity serverVehicle) {
    Tracked vehicle = serverVehicle == null ? null : tracked.get(serverVehicle);
    Entity want = vehicle == null ? null : vehicle.copy;
    if (copy.m_20202_() == want) return;
    if (want == null) copy.m_8127_();
    else copy.m_7998_(want, true);
  }

  /** The server sent a block update: the same state here, then the block entity's update tag (when new here) or packet. */
  public void blockUpdated(BlockPos pos) {
    BlockEntity before = m_7702_(pos);
    m_7731_(pos, server.m_8055_(pos), 0);
    BlockEntity mine = m_7702_(pos), theirs = server.m_7702_(pos);
    if (mine == null || theirs == null) return;
    if (mine != before) mine.handleUpdateTag(theirs.m_5995_());
    else if (theirs.m_58483_() != null) receive(theirs.m_58483_());
  }

  /** A game packet from the server: block entity data goes to the block entity at its position. */
  public void receive(Packet<?> packet) {
    if (!(packet instanceof ClientboundBlockEntityDataPacket data)) return;
    BlockEntity entity = m_7702_(data.m_131703_());
    if (entity != null) entity.onDataPacket(null, data);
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
    // The delayed flag is ignored, so the sound always plays at once; the game delays a far sound
    // by its distance.
    minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), source, volume, pitch, f_46441_,
        false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
  }
}
