/*
 * Draws the defense launcher block entity as a glTF model whose "Pivot" and "Launcher" nodes are
 * turned by the launcher's interpolated yaw and pitch. It then draws one interceptor model for
 * each visible missile, at slot positions rotated the same way, and finally shows an ammo count
 * when the launcher is hovered. Light is brightened by sampling blocks around the launcher, and
 * that one corrected value is used for the body and for every missile. Node rotation offsets are
 * kept per launcher in a weak map and set again on every frame.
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
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class DefenseLauncherBlockEntityRenderer implements BlockEntityRenderer<DefenseLauncherBlockEntity> {
    private static final GltfModelHandle MODEL = GltfApi.model(
            ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/defense_launcher/launcher.gltf"));
    private static final float SCALE = 1.0F;
    private static final GltfModelHandle MOUNTED_MISSILE = GltfApi.model(
            ResourceLocation.fromNamespaceAndPath("missiles",
                    "models/gltf/defense_launcher/interceptor_tip.gltf"));

    /**
     * Holds one offsets object per launcher, created on first render and reused after that; the
     * weak keys let an entry go once nothing else refers to the block entity.
     */
    private final Map<DefenseLauncherBlockEntity, GltfNodeRotationOffsets> rotations = new WeakHashMap<>();
    private final Font font;

    public DefenseLauncherBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(DefenseLauncherBlockEntity launcher, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Computed once so the launcher body and its mounted missiles are lit identically.
        int light = correctedLight(launcher, packedLight);
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(
                poseStack,
                buffers,
                light,
                packedOverlay,
                renderOptions(launcher, partialTick)));
        renderMountedMissiles(launcher, partialTick, poseStack, buffers, light, packedOverlay);
        // The text is the visible count over the capacity, e.g. "3/4"; it appears only when the
        // level is present and LauncherAmmoDisplay reports this position as hovered.
        if (launcher.m_58904_() != null && LauncherAmmoDisplay.isHovered(launcher.m_58904_(), launcher.m_58899_())) {
            LauncherAmmoDisplay.render(this.font,
                    launcher.visibleMissileCount() + "/" + launcher.missileCapacity(),
                    3.35F,
                    poseStack,
                    buffers);
        }
    }

    private void renderMountedMissiles(DefenseLauncherBlockEntity launcher, float partialTick, PoseStack poseStack,
                                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Converts degrees to radians; the angles come from the same calls as renderOptions, so
        // the mounted missiles stay in step with the animated nodes.
        float yawRadians = launcher.renderedYaw(partialTick) * ((float) Math.PI / 180.0F);
        float pitchRadians = launcher.renderedPitchOffset(partialTick) * ((float) Math.PI / 180.0F);
        Quaternionf yaw = new Quaternionf().rotateY(yawRadians);
        // Pitch is negated exactly as in renderOptions; changing the sign in only one place would
        // make the missiles no longer follow the launcher arm.
        Quaternionf pitch = new Quaternionf().rotateX(-pitchRadians);
        // The product yaw × pitch applies pitch first and yaw second, the same order in which slot
        // positions are transformed below.
        Quaternionf expectedRotation = new Quaternionf(yaw).mul(new Quaternionf(pitch));
        Vector3f yawPivot = vector(DefenseLauncherBlockEntity.yawPivot());
        Vector3f pitchPivot = vector(DefenseLauncherBlockEntity.pitchPivot());
        int visibleCount = launcher.visibleMissileCount();
        for (int slot = 0; slot < visibleCount; slot++) {
            // Each slot offset is turned about the pitch pivot, then about the yaw pivot, then
            // scaled and moved to the block center; e.g. with zero pitch and 90° yaw, a slot 1
            // unit along +x from the yaw pivot ends up 1 unit along -z from it, then shifts by 0.5
            // in x and z.
            Vector3f position = vector(DefenseLauncherBlockEntity.mountedSlot(slot));
            position.sub(pitchPivot);
            pitch.transform(position);
            position.add(pitchPivot).sub(yawPivot);
            yaw.transform(position);
            // The (0.5, 0, 0.5) shift is added after scaling, matching the unscaled translation
            // that renderOptions gives the body.
            position.add(yawPivot).mul(SCALE).add(0.5F, 0.0F, 0.5F);
            GltfRenderOptions missileOptions = new GltfRenderOptions(
                    position,
                    new Quaternionf(expectedRotation),
                    new Vector3f(SCALE),
                    null,
                    0.0F);
            GltfApi.renderBuffered(MOUNTED_MISSILE, new GltfRenderContext(
                    poseStack,
                    buffers,
                    packedLight,
                    packedOverlay,
                    missileOptions));
        }
    }

    /**
     * Narrows each double component to a float.
     */
    private static Vector3f vector(Vec3 value) {
        return new Vector3f((float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_);
    }

    private GltfRenderOptions renderOptions(DefenseLauncherBlockEntity launcher, float partialTick) {
        float yawRadians = launcher.renderedYaw(partialTick) * ((float) Math.PI / 180.0F);
        float pitchRadians = launcher.renderedPitchOffset(partialTick) * ((float) Math.PI / 180.0F);
        // Reuses this launcher's offsets object; both node entries are set again from the current
        // angles on each frame.
        GltfNodeRotationOffsets rotations = this.rotations.computeIfAbsent(
                launcher,
                ignored -> new GltfNodeRotationOffsets());
        rotations.set("Pivot", new Quaternionf().rotateY(yawRadians));
        rotations.set("Launcher", new Quaternionf().rotateX(-pitchRadians));
        return new GltfRenderOptions(
                new Vector3f(0.5F, 0.0F, 0.5F),
                new Quaternionf(),
                new Vector3f(SCALE),
                null,
                0.0F).withNodeRotationOffsets(rotations);
    }

    // Takes the brightest light from a few positions around the launcher so the tall model is not darkened
    private static int correctedLight(DefenseLauncherBlockEntity launcher, int packedLight) {
        Level level = launcher.m_58904_();
        // Without a level there is nothing to sample, so the incoming light is returned unchanged.
        if (level == null) {
            return packedLight;
        }
        BlockPos position = launcher.m_58899_();
        int block = LightTexture.m_109883_(packedLight);
        int sky = LightTexture.m_109894_(packedLight);
        // Samples the blocks one and three above, plus four positions one block up and two blocks
        // out along x and z.
        BlockPos[] samples = {
                position.m_7494_(),
                position.m_6630_(3),
                position.m_7918_(2, 1, 0),
                position.m_7918_(-2, 1, 0),
                position.m_7918_(0, 1, 2),
                position.m_7918_(0, 1, -2)
        };
        // Maximums are taken per channel, so block light and sky light may each come from a
        // different sample; the incoming value acts as the lower bound.
        for (BlockPos sample : samples) {
            int sampled = LevelRenderer.m_109541_(level, sample);
            block = Math.max(block, LightTexture.m_109883_(sampled));
            sky = Math.max(sky, LightTexture.m_109894_(sampled));
        }
        return LightTexture.m_109885_(block, sky);
    }

    @Override
    public boolean m_5932_(DefenseLauncherBlockEntity launcher) {
        return true;
    }

    public int m_142163_() {
        return 192;
    }
}
