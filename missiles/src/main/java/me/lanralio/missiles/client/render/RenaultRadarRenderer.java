/*
 * Draws the radar truck entity from one glTF model and drives its radar, suspension, wheel and
 * steering nodes from the entity's interpolated state each frame. Rotation offsets are cached per
 * entity in a weak map and refilled before every draw. The root transform combines the entity yaw
 * with chassis roll and pitch. Light is raised to the brightest of the entity's own value and
 * three nearby samples, and after the model the base renderer runs with the original light.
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
import me.lanralio.missiles.entity.RenaultRadarEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RenaultRadarRenderer extends EntityRenderer<RenaultRadarEntity> {
    /**
     * Used both to build the model handle and as the value m_5478_ returns.
     */
    private static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/renault_radar/model.gltf");
    private static final GltfModelHandle MODEL = GltfApi.model(LOCATION);
    /**
     * Weak keys drop a truck's offsets once the entity is no longer referenced elsewhere.
     */
    private final Map<RenaultRadarEntity, GltfNodeRotationOffsets> offsets = new WeakHashMap<>();

    public RenaultRadarRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(RenaultRadarEntity truck, float yaw, float partialTick,
                        PoseStack stack, MultiBufferSource buffers, int light) {
        GltfNodeRotationOffsets rotations = offsets.computeIfAbsent(
                truck, ignored -> new GltfNodeRotationOffsets());
        // Angles arrive in degrees; 0.017453292 is pi over 180, so 90 becomes about 1.5708
        // radians.
        rotations.set("radar", new Quaternionf().rotateY(
                truck.radarRotation(partialTick) * 0.017453292F));

        // Roll and pitch are chained in a fixed order, and because quaternion products do not
        // commute, swapping them changes the pose at larger angles.
        rotations.set("sprung_body", new Quaternionf()
                .rotateZ(truck.bodyRoll(partialTick) * 0.017453292F)
                .rotateX(truck.bodyPitch(partialTick) * 0.017453292F));
        // One quaternion is built per frame and handed to every wheel node.
        Quaternionf wheelSpin = new Quaternionf().rotateX(
                truck.wheelRotation(partialTick) * 0.017453292F);
        // Three axles by two sides give six wheel nodes; only axle 0 also sets steer_0_left and
        // steer_0_right.
        for (int axle = 0; axle < 3; axle++) for (String side : new String[] { "left", "right" }) {
            rotations.set("wheel_" + axle + "_" + side, wheelSpin);
            if (axle == 0) rotations.set("steer_0_" + side, new Quaternionf()
                    .rotateY(truck.steering(partialTick) * 0.017453292F));
        }

        // Use the brightest light of the entity position and a few samples around it.
        int block = LightTexture.m_109883_(light);
        int sky = LightTexture.m_109894_(light);
        // Three offsets of the entity's block position are sampled. Each channel keeps its
        // maximum, so the samples can brighten the model but never darken it.
        for (BlockPos position : new BlockPos[] { truck.m_20183_().m_6630_(4),
                truck.m_20183_().m_122013_(5), truck.m_20183_().m_122020_(5) }) {
            int sample = LevelRenderer.m_109541_(truck.m_9236_(), position);
            block = Math.max(block, LightTexture.m_109883_(sample));
            sky = Math.max(sky, LightTexture.m_109894_(sample));
        }
        // The root has no translation, the yaw is negated, and chassis roll and pitch follow.
        // supports_retract gets 1 minus support, so support 1 gives 0 and support 0.25 gives 0.75.
        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(),
                new Quaternionf().rotateY(-yaw * 0.017453292F)
                        .rotateZ(truck.chassisRoll(partialTick) * 0.017453292F)
                        .rotateX(truck.chassisPitch(partialTick) * 0.017453292F),
                new Vector3f(1F), "supports_retract", 1F - truck.support(partialTick)
        ).withNodeRotationOffsets(rotations);
        // The raised light is used only for the model; the super call afterwards still gets the
        // unmodified light.
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(stack, buffers,
                LightTexture.m_109885_(block, sky), OverlayTexture.f_118083_, options));
        super.m_7392_(truck, yaw, partialTick, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(RenaultRadarEntity truck) {
        return LOCATION;
    }
}
