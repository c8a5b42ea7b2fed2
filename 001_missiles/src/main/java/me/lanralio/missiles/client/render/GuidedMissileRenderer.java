/*
 * Draws a guided missile entity as a glTF model pointed along its flight direction, plus a pulsing
 * two-layer glow behind its tail, but only while the missile is within 72 blocks of the camera.
 * The render override turns the missile's angles into an interpolated unit direction. It builds
 * GltfRenderOptions from the variant's axis, half length and scale, and passes them with the
 * shared per-variant model map to GltfApi. The glow helper then pushes its own pose and writes two
 * quads that face the camera.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.Map;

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

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GuidedMissileRenderer extends EntityRenderer<GuidedMissileEntity> {
  /**
   * Same flare image as the glow texture; this is what the texture lookup at the end reports for
   * the entity.
   */
  private static final ResourceLocation TEXTURE_LOCATION =
      ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/missile_flare.png");
  private static final ResourceLocation BOOSTER_GLOW_TEXTURE =
      ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/missile_flare.png");
  /**
   * Created once at class load; every glow quad of every missile goes into the buffer for this
   * render type.
   */
  private static final RenderType BOOSTER_GLOW_RENDER_TYPE = RenderType.m_234338_(BOOSTER_GLOW_TEXTURE);
  /**
   * Filled at class load with a handle for each MissileVariant, so MODELS.get always finds a model
   * for a missile's variant.
   */
  private static final Map<MissileVariant, GltfModelHandle> MODELS = models();
  /**
   * Radius in blocks of the detailed pass; it is compared squared (5184) against the squared
   * camera distance, so no square root is needed.
   */
  private static final double DISTANT_FLARE_START = 72.0;

  public GuidedMissileRenderer(final EntityRendererProvider.Context context) {
    super(context);
    f_114477_ = 0.0F;
  }

  @Override
  public void m_7392_(
      final GuidedMissileEntity missile,
      final float yaw,
      final float partialTick,
      final PoseStack poseStack,
      final MultiBufferSource buffers,
      final int packedLight) {
    // Returns before any drawing, including the base renderer's pass, while the missile's tick
    // counter is below 2.
    if (missile.f_19797_ < 2) {
      return;
    }
    final Vector3f direction = direction(missile, partialTick);
    final MissileVariant variant = missile.missileVariant();

    // Scaled half length, e.g. halfLength 1.5 at scale 0.5 gives 0.75; it shifts Y-axis models and
    // also places the glow behind the tail.
    final float renderHalfLength = variant.halfLength() * variant.scale();

    final double distanceSquared = f_114476_.m_114471_(missile);
    // Beyond the radius only the base pass on the last line of this method runs, so neither the
    // model nor the glow is drawn.
    if (distanceSquared < DISTANT_FLARE_START * DISTANT_FLARE_START) {
      // Models are built along either Y or Z; rotationTo turns that axis onto the flight direction
      // so the model's length follows the heading.
      final Vector3f modelAxis = variant.yAxis() ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(0.0F, 0.0F, 1.0F);
      final Quaternionf rotation = new Quaternionf().rotationTo(modelAxis, direction);
      // Only Y-axis models move back by the scaled half length along the direction (0.75 in the
      // example above); Z-axis models are drawn at the entity origin.
      final Vector3f translation =
          variant.yAxis() ? new Vector3f(direction).mul(-renderHalfLength) : new Vector3f();
      final GltfRenderOptions options =
          new GltfRenderOptions(translation, rotation, new Vector3f(variant.scale()), null, 0.0F);

      GltfApi.renderBuffered(
          MODELS.get(variant),
          new GltfRenderContext(poseStack, buffers, packedLight, OverlayTexture.f_118083_, options));
      // Runs after the model on the same pose stack; it pushes and pops its own pose, so the
      // model's transform stays unchanged.
      renderBoosterGlow(missile, direction, renderHalfLength, partialTick, poseStack, buffers);
    }

    super.m_7392_(missile, yaw, partialTick, poseStack, buffers, packedLight);
  }

  private void renderBoosterGlow(
      final GuidedMissileEntity missile,
      final Vector3f direction,
      final float renderHalfLength,
      final float partialTick,
      final PoseStack poseStack,
      final MultiBufferSource buffers) {
    // The oscillating term swings between -1 and 1, so pulse stays in 0..1 and outerSize ranges
    // from 0.19 to 0.215; adding partialTick keeps the pulse smooth between ticks.
    final float pulse = 0.5F + 0.5F * Mth.m_14031_((missile.f_19797_ + partialTick) * 1.9F);
    final float outerSize = 0.19F + pulse * 0.025F;

    poseStack.m_85836_();
    // Moves to just past the tail: 0.035 beyond the scaled half length, opposite the flight
    // direction.
    poseStack.m_252880_(
        -direction.x * (renderHalfLength + 0.035F),
        -direction.y * (renderHalfLength + 0.035F),
        -direction.z * (renderHalfLength + 0.035F));
    // Applies the render dispatcher's orientation quaternion so the flat quads, built in the XY
    // plane, face the camera.
    poseStack.m_252781_(this.f_114476_.m_253208_());

    final PoseStack.Pose pose = poseStack.m_85850_();
    final VertexConsumer consumer = buffers.m_6299_(BOOSTER_GLOW_RENDER_TYPE);
    // Outer red-orange layer first, then an inner layer at 48% of its size with more green and
    // higher alpha, which makes a brighter core.
    renderGlowQuad(consumer, pose, outerSize, 255, 38, 10, 215);
    renderGlowQuad(consumer, pose, outerSize * 0.48F, 255, 145, 35, 245);
    // Pops the pose pushed above; without it the tail offset and orientation would stay applied to
    // everything rendered afterwards.
    poseStack.m_85849_();
  }

  /**
   * Writes one square of side 2*size centred on the pose origin in its XY plane, with normal +Z,
   * the whole texture mapped across u and v from 0 to 1, and the same colour and packed light on
   * all four corners.
   */
  private static void renderGlowQuad(
      final VertexConsumer consumer,
      final PoseStack.Pose pose,
      final float size,
      final int red,
      final int green,
      final int blue,
      final int alpha) {
    // Corners run (-,-), (+,-), (+,+), (-,+), going once around the square; v is 1 along the lower
    // edge and 0 along the upper one.
    consumer
        .m_252986_(pose.m_252922_(), -size, -size, 0.0F)
        .m_6122_(red, green, blue, alpha)
        .m_7421_(0.0F, 1.0F)
        .m_86008_(OverlayTexture.f_118083_)
        .m_85969_(15728880)
        .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
        .m_5752_();
    consumer
        .m_252986_(pose.m_252922_(), size, -size, 0.0F)
        .m_6122_(red, green, blue, alpha)
        .m_7421_(1.0F, 1.0F)
        .m_86008_(OverlayTexture.f_118083_)
        .m_85969_(15728880)
        .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
        .m_5752_();
    consumer
        .m_252986_(pose.m_252922_(), size, size, 0.0F)
        .m_6122_(red, green, blue, alpha)
        .m_7421_(1.0F, 0.0F)
        .m_86008_(OverlayTexture.f_118083_)
        .m_85969_(15728880)
        .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
        .m_5752_();
    consumer
        .m_252986_(pose.m_252922_(), -size, size, 0.0F)
        .m_6122_(red, green, blue, alpha)
        .m_7421_(0.0F, 0.0F)
        .m_86008_(OverlayTexture.f_118083_)
        .m_85969_(15728880)
        .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
        .m_5752_();
  }

  /**
   * Converts two angles of the missile, each interpolated by partialTick and turned from degrees
   * to radians, into a direction: horizontal scales the x and z parts, while y comes from the
   * pitch alone; normalize removes float rounding from the length.
   */
  private Vector3f direction(final GuidedMissileEntity missile, final float partialTick) {
    final float missileYaw =
        Mth.m_14189_(partialTick, missile.f_19859_, missile.m_146908_()) * (float) (Math.PI / 180.0);
    final float missilePitch =
        Mth.m_14189_(partialTick, missile.f_19860_, missile.m_146909_()) * (float) (Math.PI / 180.0);
    final float horizontal = Mth.m_14089_(missilePitch);
    return new Vector3f(
            Mth.m_14031_(missileYaw) * horizontal,
            Mth.m_14031_(missilePitch),
            Mth.m_14089_(missileYaw) * horizontal)
        .normalize();
  }

  /**
   * Called once for MODELS; the EnumMap gets one handle per enum constant, resolved under
   * models/gltf/ plus the variant's modelPath.
   */
  private static Map<MissileVariant, GltfModelHandle> models() {
    final Map<MissileVariant, GltfModelHandle> models = new EnumMap<>(MissileVariant.class);
    for (final MissileVariant variant : MissileVariant.values()) {
      models.put(
          variant,
          GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/" + variant.modelPath())));
    }
    return models;
  }

  @Override
  public ResourceLocation m_5478_(final GuidedMissileEntity missile) {
    return TEXTURE_LOCATION;
  }
}
