// Stand-in for Minecraft 1.20.1, the host: ServerLevel, only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's level: saved data by name, players, particles sent to players, the client that mirrors it. */
public class ServerLevel extends Level {
  private final MinecraftServer server;
  private final DimensionDataStorage dataStorage = new DimensionDataStorage();
  /** The client level kept in step with this one (single player), or null. */
  public ClientLevel client;

  /** Makes the level and registers it with the server. */
  public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
    super(dimension, false);
    this.server = server;
    server.addLevel(this);
  }

  /** An empty overworld on a new server. */
  public ServerLevel() { this(new MinecraftServer(), Level.f_46428_); }

  /** getServer */
  @Override public MinecraftServer m_7654_() { return server; }

  /** addFreshEntity: the client makes its copy at once. */
  @Override public boolean m_7967_(Entity entity) {
    if (!super.m_7967_(entity)) return false;
    if (client != null) client.spawn(entity);
    return true;
  }

  /** sendBlockUpdated: recorded, and the client takes the block and its block entity's data. */
  @Override public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {
    super.m_7260_(pos, old, state, flags);
    if (client != null) client.blockUpdated(pos.m_7949_());
  }

  /** One tick, then what changed of the entities goes to the client. */
  @Override public void tick() {
    super.tick();
    if (client != null) client.track();
  }

  /** getDataStorage */
  public DimensionDataStorage m_8895_() { return dataStorage; }

  /** players */
  @Override public List<ServerPlayer> m_6907_() {
    List<ServerPlayer> players = new ArrayList<>();
    for (Entity entity : entities()) if (entity instanceof ServerPlayer player) players.add(player);
    return players;
  }

  /** getEntity(uuid) */
  public Entity m_8791_(UUID id) {
    for (Entity entity : entities()) if (entity.m_20148_().equals(id)) return entity;
    return null;
  }

  /** sendParticles: recorded; returns how many players would see them. */
  public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    particles.add(new ParticleRecord(type, x, y, z, dx, dy, dz, count));
    // Counts every player; Minecraft counts only players within 32 blocks of the point, as it
    // sends only to them.
    return m_6907_().size();
  }
}
