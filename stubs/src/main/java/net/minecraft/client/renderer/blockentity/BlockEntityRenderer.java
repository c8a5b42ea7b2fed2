// Stand-in for Minecraft 1.20.1, the host: BlockEntityRenderer, only what the mod uses.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
