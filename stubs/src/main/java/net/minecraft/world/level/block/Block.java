// Stand-in for Minecraft 1.20.1, the host: Block, only what the mod uses.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour implements net.minecraft.world.level.ItemLike {
}
