// Stand-in for Minecraft 1.20.1, the host: BaseEntityBlock, only what the mod uses.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
}
