/*
 * Draws the truck entity with the model shared by the item renderer. It chooses the loaded or
 * empty scene from the entity and poses that scene's launcher, missile and sprung body nodes along
 * with the wheels and steering. Offsets are cached per entity in a weak map and refreshed every
 * frame before the draw. Light is raised to the brightest of the entity's value and three nearby
 * samples, and the root combines yaw, chassis roll and pitch with the uniform scale from
 * Sx2190Geometry. The base renderer runs last with the original light.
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
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.vehicle.Sx2190Geometry;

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

public final class Sx2190Renderer extends EntityRenderer<Sx2190Entity> {
    private static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/sx2190/model.gltf");
    private static final GltfModelHandle MODEL = GltfApi.model(LOCATION);
    /**
     * Weak keys release an entity's offsets once nothing else holds it. Offsets set under the
     * other load state's names remain in the map until they are overwritten.
     */
    private final Map<Sx2190Entity, GltfNodeRotationOffsets> offsets = new WeakHashMap<>();

    public Sx2190Renderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(Sx2190Entity truck, float yaw, float partialTick,
                        PoseStack stack, MultiBufferSource buffers, int light) {
        GltfNodeRotationOffsets rotations = offsets.computeIfAbsent(
                truck, ignored -> new GltfNodeRotationOffsets());
        // Selects the scene and suffixes the launcher, missile and body node names, so the empty
        // scene uses launcher_empty and so on. Wheel and steer names carry no suffix.
        String loadState = truck.loaded() ? "loaded" : "empty";
        // Elevation is negated, and one quaternion drives both launcher and missile so they keep
        // the same angle; at 45 degrees the turn is about -0.785 radians about X.
        Quaternionf pitch = new Quaternionf().rotateX(
                -truck.elevation(partialTick) * 0.017453292F);
        rotations.set("launcher_" + loadState, pitch).set("missile_" + loadState, pitch);

        // Roll is chained before pitch in the quaternion; reversing the calls changes the combined
        // pose.
        rotations.set("sprung_body_" + loadState, new Quaternionf()
                        .rotateZ(truck.bodyRoll(partialTick) * 0.017453292F)
                        .rotateX(truck.bodyPitch(partialTick) * 0.017453292F));
        Quaternionf wheelSpin = new Quaternionf().rotateX(
                truck.wheelRotation(partialTick) * 0.017453292F);
        // The six wheel nodes share wheelSpin, while the two steer nodes are set only on axle 0,
        // each with its own quaternion.
        for (int axle = 0; axle < 3; axle++) {
            for (String side : new String[] { "left", "right" }) {
                rotations.set("wheel_" + axle + "_" + side, wheelSpin);
                if (axle == 0) {
                    rotations.set("steer_0_" + side, new Quaternionf()
                            .rotateY(truck.steering(partialTick) * 0.017453292F));
                }
            }
        }

        int block = LightTexture.m_109883_(light);
        int sky = LightTexture.m_109894_(light);
        // Each channel keeps the largest of the entity's light and the three samples taken at
        // offsets of its block position.
        for (BlockPos position : new BlockPos[] { truck.m_20183_().m_6630_(4),
                truck.m_20183_().m_122013_(5), truck.m_20183_().m_122020_(5) }) {
            int sample = LevelRenderer.m_109541_(truck.m_9236_(), position);
            block = Math.max(block, LightTexture.m_109883_(sample));
            sky = Math.max(sky, LightTexture.m_109894_(sample));
        }
        // Unlike the radar truck, the root is scaled by Sx2190Geometry.SCALE, and the fourth and
        // fifth settings are null and 0.
        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(),
                new Quaternionf().rotateY(-yaw * 0.017453292F)
                        .rotateZ(truck.chassisRoll(partialTick) * 0.017453292F)
                        .rotateX(truck.chassisPitch(partialTick) * 0.017453292F),
                new Vector3f(Sx2190Geometry.SCALE), null, 0F
        ).withScene(loadState).withNodeRotationOffsets(rotations);
        // The raised light is used only for the model; super receives the original light value.
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(stack, buffers,
                LightTexture.m_109885_(block, sky), OverlayTexture.f_118083_, options));
        super.m_7392_(truck, yaw, partialTick, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(Sx2190Entity truck) {
        // Same path the model handle was built from.
        return LOCATION;
    }
}
