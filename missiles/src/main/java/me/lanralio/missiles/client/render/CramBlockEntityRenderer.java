/*
 * Renders the turret glTF model for each block entity, setting three named node rotations each
 * frame from the entity's interpolated yaw, pitch and barrel spin. Offset objects are cached per
 * entity in a WeakHashMap, so they are reused across frames and released once the entity is no
 * longer referenced elsewhere. Before drawing, light is raised to the brightest of several nearby
 * samples. An ammunition count label is drawn when LauncherAmmoDisplay reports the block as
 * hovered.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfNodeRotationOffsets;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.block.CramBlock;
import me.lanralio.missiles.block.entity.CramBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CramBlockEntityRenderer implements BlockEntityRenderer<CramBlockEntity> {
    private static final GltfModelHandle MODEL = GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/centurion_cram/model.gltf"));
    private final Map<CramBlockEntity, GltfNodeRotationOffsets> rotations = new WeakHashMap<>();
    private final Font font;

    public CramBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(CramBlockEntity turret, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Direction direction = turret.m_58900_().m_61143_(CramBlock.FACING);
        float baseRotation = -direction.m_122435_();

        GltfNodeRotationOffsets offsets = this.rotations.computeIfAbsent(turret, ignored -> new GltfNodeRotationOffsets());
        // The whole model is rotated by baseRotation, so subtracting it here leaves the yaw node
        // at renderedYaw in world terms. For a facing whose m_122435_ is 90, baseRotation is -90,
        // and a renderedYaw of 30 gives an offset of 120.
        offsets.set("yaw", new Quaternionf().rotateY((float) Math.toRadians(turret.renderedYaw(partialTick) - baseRotation)));
        // Pitch is negated before use, and the barrels node spins about its Z axis.
        offsets.set("pitch", new Quaternionf().rotateX((float) Math.toRadians(-turret.renderedPitch(partialTick))));
        offsets.set("barrels", new Quaternionf().rotateZ((float) Math.toRadians(turret.renderedSpin(partialTick))));

        if (turret.m_58904_() != null) {
            // Use the brightest light found around the model's extent
            int blockLight = LightTexture.m_109883_(packedLight);
            int skyLight = LightTexture.m_109894_(packedLight);
            // One sample position is offset by 4 from the turret position and the other four are
            // offset by 2.
            for (BlockPos samplePos : new BlockPos[] {
                    turret.m_58899_().m_6630_(4),
                    turret.m_58899_().m_122013_(2),
                    turret.m_58899_().m_122020_(2),
                    turret.m_58899_().m_122030_(2),
                    turret.m_58899_().m_122025_(2)
            }) {
                int sampledLight = LevelRenderer.m_109541_(turret.m_58904_(), samplePos);
                blockLight = Math.max(blockLight, LightTexture.m_109883_(sampledLight));
                skyLight = Math.max(skyLight, LightTexture.m_109894_(sampledLight));
            }
            packedLight = LightTexture.m_109885_(blockLight, skyLight);
        }

        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(0.5F, 0.0F, 0.5F),
                new Quaternionf().rotateY((float) Math.toRadians(baseRotation)),
                new Vector3f(1.0F),
                null,
                0.0F
        ).withNodeRotationOffsets(offsets);
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(poseStack, bufferSource, packedLight, packedOverlay, options));
        // The label text is the current ammunition, a slash and CAPACITY, drawn at offset 4.1.
        if (turret.m_58904_() != null && LauncherAmmoDisplay.isHovered(turret.m_58904_(), turret.m_58899_())) {
            LauncherAmmoDisplay.render(this.font, turret.ammunition() + "/" + CramBlockEntity.CAPACITY, 4.1F, poseStack, bufferSource);
        }
    }

    @Override
    public boolean m_5932_(CramBlockEntity turret) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 192;
    }
}
