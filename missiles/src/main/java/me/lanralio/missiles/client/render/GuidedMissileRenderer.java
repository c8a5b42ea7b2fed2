/*
 * Draws a guided missile as its variant's glTF model, plus a pulsing two-layer glow quad behind
 * it; both are drawn only within 72 blocks, after which the base-class render runs. Orientation is
 * tracked per missile in a weak map. On the first frame, the variant's model axis is aimed along
 * the flight direction. On later frames, the stored rotation is turned by the shortest arc from
 * the previous direction to the new one. The glow is pushed back along the direction past the
 * scaled half length, and nuclear variants get a 2.4× larger glow.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GuidedMissileRenderer extends EntityRenderer<GuidedMissileEntity> {

    private static final ResourceLocation TEXTURE_LOCATION =
            ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/missile_flare.png");
    private static final ResourceLocation BOOSTER_GLOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/missile_flare.png");
    private static final RenderType BOOSTER_GLOW_RENDER_TYPE = RenderType.m_234338_(BOOSTER_GLOW_TEXTURE);
    /**
     * Holds one handle per MissileVariant, built once when the class loads.
     */
    private static final Map<MissileVariant, GltfModelHandle> MODELS = models();
    private static final double DISTANT_FLARE_START = 72.0D;
    /**
     * The weak keys drop a missile's orientation once the entity is no longer referenced
     * elsewhere.
     */
    private final Map<GuidedMissileEntity, Orientation> orientations = new WeakHashMap<>();

    /**
     * Holds the accumulated rotation and the direction it was last aimed at. Each frame's
     * direction must go through follow so the two stay in step.
     */
    private static final class Orientation {

        private final Quaternionf rotation;
        private final Vector3f direction;

        private Orientation(Vector3f axis, Vector3f direction) {
            this.direction = new Vector3f(direction);
            // Builds the shortest-arc rotation that takes the model axis onto the first direction.
            this.rotation = new Quaternionf().rotationTo(axis, direction);
        }

        private Quaternionf follow(Vector3f next) {
            // Only the change since the last frame is added, and premul applies it after the
            // stored rotation. Normalizing keeps float error from building up over the repeated
            // products. Returning a copy leaves the stored rotation untouched by callers.
            Quaternionf delta = new Quaternionf().rotationTo(direction, next);
            rotation.premul(delta).normalize();
            direction.set(next);
            return new Quaternionf(rotation);
        }
    }

    public GuidedMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            GuidedMissileEntity missile,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        // While f_19797_ is below 2, nothing is drawn, and the base-class call is skipped too.
        if (missile.f_19797_ < 2) {
            return;
        }

        Vector3f direction = direction(missile, partialTick);
        MissileVariant variant = missile.missileVariant();
        // For example, halfLength 1.5 at scale 0.5 gives 0.75.
        float renderHalfLength = variant.halfLength() * variant.scale();
        // DISTANT_FLARE_START is squared to match the squared distance, so the model and glow are
        // drawn only within 72 blocks.
        double distanceSquared = this.f_114476_.m_114471_(missile);
        if (distanceSquared < DISTANT_FLARE_START * DISTANT_FLARE_START) {
            // Y-axis variants aim their +Y along the direction; all other variants aim +Z.
            Vector3f modelAxis = variant.yAxis() ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(0.0F, 0.0F, 1.0F);
            // The axis is used only on a missile's first frame; after that, follow carries the
            // stored rotation forward.
            Orientation orientation = orientations.computeIfAbsent(missile, entity -> new Orientation(modelAxis, direction));
            Quaternionf rotation = orientation.follow(direction);
            // Y-axis variants are moved back by renderHalfLength along the direction; other
            // variants are not moved.
            Vector3f translation = variant.yAxis()
                    ? new Vector3f(direction).mul(-renderHalfLength)
                    : new Vector3f();
            GltfRenderOptions options = new GltfRenderOptions(
                    translation,
                    rotation,
                    new Vector3f(variant.scale()),
                    null,
                    0.0F
            );
            GltfApi.renderBuffered(MODELS.get(variant), new GltfRenderContext(
                    poseStack,
                    buffers,
                    packedLight,
                    OverlayTexture.f_118083_,
                    options
            ));
            renderBoosterGlow(missile, direction, renderHalfLength, partialTick, poseStack, buffers);
        }
        // This runs for every missile past the age check, including those beyond 72 blocks.
        super.m_7392_(missile, yaw, partialTick, poseStack, buffers, packedLight);
    }

    private void renderBoosterGlow(
            GuidedMissileEntity missile,
            Vector3f direction,
            float renderHalfLength,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers
    ) {
        // Driven by (f_19797_ + partialTick) × 1.9, so the pulse changes smoothly between ticks.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(
                (missile.f_19797_ + partialTick) * 1.9F
        );
        // For example, pulse 1 gives 0.19 + 0.025 = 0.215, or 0.516 for a nuclear variant.
        float outerSize = (0.19F + pulse * 0.025F)
                * (missile.missileVariant().isNuclear() ? 2.4F : 1.0F);
        poseStack.m_85836_();
        // Places the glow 0.035 beyond renderHalfLength behind the entity origin, opposite the
        // flight direction.
        poseStack.m_252880_(
                -direction.x * (renderHalfLength + 0.035F),
                -direction.y * (renderHalfLength + 0.035F),
                -direction.z * (renderHalfLength + 0.035F)
        );
        poseStack.m_252781_(
                this.f_114476_.m_253208_()
        );
        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer consumer = buffers.m_6299_(BOOSTER_GLOW_RENDER_TYPE);
        // Draws the red-orange outer layer first, then a 0.48× smaller, more orange and more
        // opaque layer into the same buffer.
        renderGlowQuad(consumer, pose, outerSize, 255, 38, 10, 215);
        renderGlowQuad(consumer, pose, outerSize * 0.48F, 255, 145, 35, 245);
        poseStack.m_85849_();
    }

    /**
     * Emits one quad whose four corners sit at ±size in the pose's XY plane, in order from (-size,
     * -size) through (size, -size), (size, size) and (-size, size). V is 1 at -Y and 0 at +Y.
     * Every corner gets the same colour and a +Z normal.
     */
    private static void renderGlowQuad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float size,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        consumer.m_252986_(pose.m_252922_(), -size, -size, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, -size, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, size, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), -size, size, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Converts the missile's visualDirection at partialTick to a float vector for JOML. Both the
     * orientation and the glow offset use it without rescaling.
     */
    private Vector3f direction(GuidedMissileEntity missile, float partialTick) {
        Vec3 direction = missile.visualDirection(partialTick);
        return new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_);
    }

    /**
     * Every enum value gets a handle, so MODELS.get finds an entry for any variant.
     */
    private static Map<MissileVariant, GltfModelHandle> models() {
        Map<MissileVariant, GltfModelHandle> models = new EnumMap<>(MissileVariant.class);
        for (MissileVariant variant : MissileVariant.values()) {
            models.put(variant, GltfApi.model(
                    ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/" + variant.modelPath())
            ));
        }
        return models;
    }

    @Override
    public ResourceLocation m_5478_(GuidedMissileEntity missile) {
        return TEXTURE_LOCATION;
    }
}
