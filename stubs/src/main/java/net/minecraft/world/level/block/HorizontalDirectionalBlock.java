// Stand-in for Minecraft 1.20.1, the host: HorizontalDirectionalBlock, only what the mod uses.
package net.minecraft.world.level.block;

public abstract class HorizontalDirectionalBlock extends Block {
}
