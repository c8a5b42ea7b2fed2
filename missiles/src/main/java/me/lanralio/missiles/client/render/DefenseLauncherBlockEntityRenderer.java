/*
 * Draws a defense launcher as a glTF model whose "Pivot" and "Launcher" nodes are turned by the
 * launcher's interpolated yaw and pitch. It then draws one interceptor model for each visible
 * missile, and a cap model on the first visibleCapCount of them. The mounted pieces are placed by
 * rotating each slot point by hand about the launcher's pitch and yaw pivots, so they follow the
 * same turning as the node offsets. All of these draws share one light value, raised by sampling
 * six nearby positions. When the launcher has a level and LauncherAmmoDisplay reports the block as
 * hovered, a "visible/capacity" count is drawn as text.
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

    private static final GltfModelHandle MODEL =
            GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/defense_launcher/launcher.gltf"));
    private static final float SCALE = 1.0F;
    private static final GltfModelHandle MOUNTED_MISSILE =
            GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/defense_launcher/interceptor_tip.gltf"));
    private static final GltfModelHandle CAP =
            GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/defense_launcher/searam_cap.gltf"));
    /**
     * Holds one offsets object per launcher, reused every frame. The weak keys let an entry drop
     * once the launcher is no longer referenced elsewhere.
     */
    private final Map<DefenseLauncherBlockEntity, GltfNodeRotationOffsets> rotations = new WeakHashMap<>();
    private final Font font;

    public DefenseLauncherBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // The font is kept only for drawing the ammo text.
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
        // The light is computed once and passed to the main model, every mounted missile and every
        // cap, so they are all lit alike.
        int mainLight = correctedLight(launcher, packedLight);
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(
                poseStack,
                buffers,
                mainLight,
                packedOverlay,
                renderOptions(launcher, partialTick)
        ));
        renderMountedMissiles(launcher, partialTick, poseStack, buffers, mainLight, packedOverlay);
        // The hover test needs a level, so the null check comes first; for example, 3 visible
        // missiles with capacity 4 shows "3/4".
        if (launcher.m_58904_() != null && LauncherAmmoDisplay.isHovered(launcher.m_58904_(), launcher.m_58899_())) {
            LauncherAmmoDisplay.render(
                    font,
                    launcher.visibleMissileCount() + "/" + launcher.missileCapacity(),
                    3.35F,
                    poseStack,
                    buffers
            );
        }
    }

    private void renderMountedMissiles(
            DefenseLauncherBlockEntity launcher,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        // Converts degrees to radians (0.017453292 ≈ π/180). These are the same values
        // renderOptions gives the node offsets, so the mounted pieces line up with the turned
        // model.
        float yaw = launcher.renderedYaw(partialTick) * 0.017453292F;
        float pitch = launcher.renderedPitchOffset(partialTick) * 0.017453292F;
        Quaternionf yawRotation = new Quaternionf().rotateY(yaw);
        // Pitch is negated to match the rotateX(-pitch) on the "Launcher" node offset.
        Quaternionf pitchRotation = new Quaternionf().rotateX(-pitch);
        // Applied to a vector, yaw × pitch pitches first and then yaws, which is the same order as
        // the manual pivot steps in the loop.
        Quaternionf modelRotation = new Quaternionf(yawRotation).mul(new Quaternionf(pitchRotation));
        Vector3f yawPivot = vector(DefenseLauncherBlockEntity.yawPivot());
        Vector3f pitchPivot = vector(DefenseLauncherBlockEntity.pitchPivot());
        int visibleMissiles = launcher.visibleMissileCount();
        for (int index = 0; index < visibleMissiles; index++) {
            // Each slot point is moved so the pitch pivot is at the origin, pitched, and moved
            // back; the same is then done about the yaw pivot. Rotating about the origin alone
            // would swing the pieces around the wrong point.
            Vector3f position = vector(DefenseLauncherBlockEntity.mountedSlot(index)).sub(pitchPivot);
            pitchRotation.transform(position);
            position.add(pitchPivot).sub(yawPivot);
            yawRotation.transform(position);
            // Scales the point, then adds the same (0.5, 0, 0.5) shift that renderOptions uses to
            // centre the main model on the block.
            position.add(yawPivot).mul(SCALE).add(0.5F, 0.0F, 0.5F);
            // The missile is shifted 0.20 along the launcher's rotated -Z axis. The cap below uses
            // the unshifted position.
            Vector3f translation = new Vector3f(position).add(modelRotation.transform(new Vector3f(0.0F, 0.0F, -0.20F)));
            GltfRenderOptions missileOptions =
                    new GltfRenderOptions(translation, new Quaternionf(modelRotation), new Vector3f(SCALE), null, 0.0F);
            GltfApi.renderBuffered(MOUNTED_MISSILE, new GltfRenderContext(
                    poseStack,
                    buffers,
                    packedLight,
                    packedOverlay,
                    missileOptions
            ));

            // Caps are drawn only on slots whose index is below visibleCapCount; for example, 4
            // missiles and 2 caps put caps on slots 0 and 1.
            if (index < launcher.visibleCapCount()) {
                GltfApi.renderBuffered(CAP, new GltfRenderContext(
                        poseStack,
                        buffers,
                        packedLight,
                        packedOverlay,
                        new GltfRenderOptions(position, new Quaternionf(modelRotation), new Vector3f(SCALE), null, 0.0F)
                ));
            }
        }
    }

    /**
     * Narrows the double components to float for JOML.
     */
    private static Vector3f vector(Vec3 value) {
        return new Vector3f((float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_);
    }

    private GltfRenderOptions renderOptions(DefenseLauncherBlockEntity launcher, float partialTick) {
        float yaw = launcher.renderedYaw(partialTick) * 0.017453292F;
        float pitch = launcher.renderedPitchOffset(partialTick) * 0.017453292F;
        // Both node rotations are overwritten on every call, so the reused object never keeps a
        // stale angle.
        GltfNodeRotationOffsets offsets = rotations.computeIfAbsent(launcher, ignored -> new GltfNodeRotationOffsets());
        offsets.set("Pivot", new Quaternionf().rotateY(yaw));
        offsets.set("Launcher", new Quaternionf().rotateX(-pitch));
        // The root rotation is identity, so all turning comes from the node offsets; the
        // translation centres the model on the block.
        return new GltfRenderOptions(
                new Vector3f(0.5F, 0.0F, 0.5F),
                new Quaternionf(),
                new Vector3f(SCALE),
                null,
                0.0F
        ).withNodeRotationOffsets(offsets);
    }

    /**
     * Returns the per-channel maximum of the incoming light and six nearby positions. With no
     * level, it returns packedLight unchanged.
     */
    private static int correctedLight(DefenseLauncherBlockEntity launcher, int packedLight) {
        Level level = launcher.m_58904_();
        if (level == null) {
            return packedLight;
        }
        BlockPos position = launcher.m_58899_();
        int block = LightTexture.m_109883_(packedLight);
        int sky = LightTexture.m_109894_(packedLight);
        BlockPos[] samples = {
                position.m_7494_(),
                position.m_6630_(3),
                position.m_7918_(2, 1, 0),
                position.m_7918_(-2, 1, 0),
                position.m_7918_(0, 1, 2),
                position.m_7918_(0, 1, -2)
        };
        // Because each channel takes the maximum, the result is never darker than packedLight. For
        // example, block 4 / sky 0 at the launcher and block 2 / sky 15 in one sample gives block
        // 4, sky 15.
        for (BlockPos sample : samples) {
            int sampled = LevelRenderer.m_109541_(level, sample);
            block = Math.max(block, LightTexture.m_109883_(sampled));
            sky = Math.max(sky, LightTexture.m_109894_(sampled));
        }
        // Combines the two maxima back into the single int that the render context takes.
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
