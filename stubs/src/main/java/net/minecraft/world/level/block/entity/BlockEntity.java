// Stand-in for Minecraft 1.20.1, the host: BlockEntity, only what the mod uses.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
