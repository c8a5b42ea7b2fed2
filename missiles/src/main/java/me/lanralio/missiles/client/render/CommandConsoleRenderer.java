/*
 * Draws the bridge console glTF model at each console block entity, turned to match the FACING
 * property of its block state. The model handle is created once in a static field and shared by
 * every renderer instance. Each render call builds fresh options and passes them to
 * GltfApi.renderBuffered, together with the caller's pose stack, buffers and light values.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.block.CommandConsoleBlock;
import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CommandConsoleRenderer implements BlockEntityRenderer<CommandConsoleBlockEntity> {
    private static final GltfModelHandle MODEL = GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/bridge_console/model.gltf"));

    public CommandConsoleRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(CommandConsoleBlockEntity console, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The negated m_122435_ value of the direction is converted from degrees to radians for a
        // Y rotation about the block's horizontal center at (0.5, 0, 0.5), with unit scale.
        Direction direction = console.m_58900_().m_61143_(CommandConsoleBlock.FACING);
        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(0.5F, 0.0F, 0.5F),
                new Quaternionf().rotateY((float) Math.toRadians(-direction.m_122435_())),
                new Vector3f(1.0F),
                null,
                0.0F
        );
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(poseStack, bufferSource, packedLight, packedOverlay, options));
    }

    @Override
    public boolean m_5932_(CommandConsoleBlockEntity console) {
        return true;
    }
}
