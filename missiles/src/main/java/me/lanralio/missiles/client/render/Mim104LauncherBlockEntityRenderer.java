/*
 * Draws a DefenseLauncherBlockEntity with the mim104_patriot glTF model, placed at the block's
 * centre and turned about Y by the block state's FACING value. How many missiles appear is chosen
 * by selecting the scene named "ammo_" plus the visible missile count, not by drawing separate
 * pieces. Light is raised to the brightest of the incoming value and six sampled positions. The
 * "visible/capacity" ammo text is drawn when the block is hovered and the launcher has a level.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.block.Mim104LauncherBlock;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Mim104LauncherBlockEntityRenderer implements BlockEntityRenderer<DefenseLauncherBlockEntity> {

    private static final GltfModelHandle MODEL =
            GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/mim104_patriot/model.gltf"));
    private final Font font;

    public Mim104LauncherBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(
            DefenseLauncherBlockEntity launcher,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        // Takes FACING's m_122435_ value, negates it and converts it to radians; for example, 90
        // gives -π/2.
        float yaw = (float) Math.toRadians(-launcher.m_58900_().m_61143_(Mim104LauncherBlock.FACING).m_122435_());
        // The scale is fixed at 1. The scene name follows the count, so 2 visible missiles selects
        // "ammo_2" and 0 selects "ammo_0".
        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(0.5F, 0.0F, 0.5F),
                new Quaternionf().rotateY(yaw),
                new Vector3f(1.0F),
                null,
                0.0F
        ).withScene("ammo_" + launcher.visibleMissileCount());
        // The corrected light is used here, so the model is never lit darker than packedLight.
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(
                poseStack,
                buffers,
                correctedLight(launcher, packedLight),
                packedOverlay,
                options
        ));
        // The hover test needs a level, so the null check comes first; for example, 4 visible of
        // capacity 4 shows "4/4".
        if (launcher.m_58904_() != null && LauncherAmmoDisplay.isHovered(launcher.m_58904_(), launcher.m_58899_())) {
            LauncherAmmoDisplay.render(
                    font,
                    launcher.visibleMissileCount() + "/" + launcher.missileCapacity(),
                    5.2F,
                    poseStack,
                    buffers
            );
        }
    }

    /**
     * Uses the same per-channel maximum as the defense launcher, but its sample positions use
     * offsets of 5 and 4 instead of 3, 2 and 1. With no level, packedLight is returned unchanged.
     */
    private static int correctedLight(DefenseLauncherBlockEntity launcher, int packedLight) {
        Level level = launcher.m_58904_();
        if (level == null) {
            return packedLight;
        }

        BlockPos position = launcher.m_58899_();
        int block = LightTexture.m_109883_(packedLight);
        int sky = LightTexture.m_109894_(packedLight);
        for (BlockPos sample : new BlockPos[]{
                position.m_7494_(),
                position.m_6630_(5),
                position.m_122013_(4),
                position.m_122020_(4),
                position.m_122030_(4),
                position.m_122025_(4)
        }) {
            // For example, block 0 / sky 12 at the block and block 7 / sky 9 in one sample gives
            // block 7, sky 12.
            int light = LevelRenderer.m_109541_(level, sample);
            block = Math.max(block, LightTexture.m_109883_(light));
            sky = Math.max(sky, LightTexture.m_109894_(light));
        }
        return LightTexture.m_109885_(block, sky);
    }

    @Override
    public boolean m_5932_(DefenseLauncherBlockEntity launcher) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 192;
    }
}
