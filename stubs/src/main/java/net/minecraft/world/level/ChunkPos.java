// Stand-in for Minecraft 1.20.1, the host: ChunkPos, only what the mod uses.
package net.minecraft.world.level;

public class ChunkPos {
}
