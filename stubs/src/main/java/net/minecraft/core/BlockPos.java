// Stand-in for Minecraft 1.20.1, the host: BlockPos, only what the mod uses.
package net.minecraft.core;

public class BlockPos {
}
