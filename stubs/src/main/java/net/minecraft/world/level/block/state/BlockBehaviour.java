// Stand-in for Minecraft 1.20.1, the host: BlockBehaviour, only what the mod uses.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
  public static class Properties {}
}
