// Stand-in for Forge 47, the mod loader host: ForgeChunkManager, only what the mod uses.
package net.minecraftforge.common.world;

public class ForgeChunkManager {
}
