// Stand-in for the glTF model renderer that the mod draws its models with: GltfRenderContext, only what the mod uses.
package me.lanralio.gltfapi.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/** Where a draw goes: the pose, the buffers, light and overlay, and the model options. */
public record GltfRenderContext(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
    int packedOverlay, GltfRenderOptions options) {}
