// Stand-in for Minecraft 1.20.1, the host: BlockTags, only what the mod uses.
package net.minecraft.tags;

public class BlockTags {
}
