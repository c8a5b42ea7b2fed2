// Stand-in for Forge 47, the mod loader host: PacketDistributor, only what the mod uses.
package net.minecraftforge.network;

public class PacketDistributor<T> {
  public static class TargetPoint {}
}
