// Stand-in for the glTF model renderer that the mod draws its models with: GltfItemRenderer, only what the mod uses.
package me.lanralio.gltfapi.api.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws an item as a glTF model, placed by the options a subclass gives per stack and context. */
public class GltfItemRenderer extends BlockEntityWithoutLevelRenderer {
  private final GltfModelHandle model;

  public GltfItemRenderer(GltfModelHandle model) { this.model = model; }

  protected GltfRenderOptions renderOptions(ItemStack stack, ItemDisplayContext displayContext) {
    return GltfRenderOptions.DEFAULT;
  }

  @Override
  public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
      MultiBufferSource buffers, int packedLight, int packedOverlay) {
    GltfApi.renderBuffered(model, new GltfRenderContext(poseStack, buffers, packedLight, packedOverlay,
        renderOptions(stack, displayContext)));
  }
}
