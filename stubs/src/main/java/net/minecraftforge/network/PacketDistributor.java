// Stand-in for Forge 47, the mod loader host: PacketDistributor, only what the mod uses.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketDistributor<T> {
  public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, p) -> p == target);
  public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((t, p) -> p != t.excluded
      && p.m_9236_().m_46472_().equals(t.dimension) && p.m_20275_(t.x, t.y, t.z) < t.radius * t.radius);
  public static final PacketDistributor<ResourceKey<Level>> DIMENSION =
      new PacketDistributor<>((dimension, p) -> p.m_9236_().m_46472_().equals(dimension));
  /** Players within 10 chunks (the view distance) of the chunk, in its level. */
  public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>((chunk, p) ->
      p.m_9236_().m_46472_().equals(chunk.m_62953_().m_46472_())
      && Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - chunk.m_7697_().f_45578_) <= 10
      && Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - chunk.m_7697_().f_45579_) <= 10);
  public static final PacketDistributor<Void> ALL = new PacketDistributor<>((none, p) -> true);

  private final BiPredicate<T, ServerPlayer> reaches;

  private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

  public PacketTarget with(Supplier<T> input) {
    T target = input.get();
    return new PacketTarget(p -> reaches.test(target, p));
  }


  /** Which server players a message goes to. */
  public record PacketTarget(Predicate<ServerPlayer> reaches) {
    /**
     * A vanilla packet to the targeted players: recorded as delivered and handled by the client level.
     */
    public void send(Packet<?> packet) {
      // Forge sends a packet to every targeted player's connection, but here only the local player
      // can receive it. If the target misses that player, or there is no player, the packet is
      // dropped without a trace.
      if (SimpleChannel.player == null || !reaches.test(SimpleChannel.player)) return;
      SimpleChannel.DELIVERED.add(packet);
      if (Minecraft.m_91087_().f_91073_ != null) Minecraft.m_91087_().f_91073_.receive(packet);
    }
  }

  public static final class TargetPoint {
    final ServerPlayer excluded;
    final double x, y, z, radius;
    final ResourceKey<Level> dimension;

    public TargetPoint(ServerPlayer excluded, double x, double y, double z, double radius, ResourceKey<Level> dimension) {
      this.excluded = excluded;
      this.x = x;
      this.y = y;
      this.z = z;
      this.radius = radius;
      this.dimension = dimension;
    }

    public TargetPoint(double x, double y, double z, double radius, ResourceKey<Level> dimension) {
      this(null, x, y, z, radius, dimension);
    }
  }
}
