// Stand-in for Minecraft 1.20.1, the host: BlockEntityTicker, only what the mod uses.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {
}
