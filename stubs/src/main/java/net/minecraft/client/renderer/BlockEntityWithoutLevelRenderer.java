// Stand-in for Minecraft 1.20.1, the host: BlockEntityWithoutLevelRenderer, only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws an item whose model is "builtin/entity"; the base draws nothing. */
public class BlockEntityWithoutLevelRenderer {
  public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {}
}
