// Stand-in for Minecraft 1.20.1, the host: BlockState, only what the mod uses.
package net.minecraft.world.level.block.state;

public class BlockState {
}
