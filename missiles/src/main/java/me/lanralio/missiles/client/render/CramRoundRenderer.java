/*
 * Draws a flying round as CramRoundModel pointed along its velocity, with a fading tracer trail
 * behind it and a glow disc around it. All three go into one buffer obtained from
 * RenderType.m_234335_ with the effect texture. The model and trail share one pose stack push that
 * turns local +Z onto the velocity direction. That push is popped before the disc, so the disc
 * takes only the m_253208_ orientation of f_114476_. Trail and disc vertices use a centered UV and
 * the fixed packed light 15728880, so their look comes from vertex colour and alpha.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.lanralio.missiles.entity.CramRoundEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CramRoundRenderer extends EntityRenderer<CramRoundEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/cram_round.png");

    public CramRoundRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CramRoundEntity round, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Vec3 velocity = round.m_20184_();
        // A near-zero velocity is skipped because normalizing it would give no usable direction.
        if (velocity.m_82556_() < 1.0E-6) {
            return;
        }

        Vector3f direction = new Vector3f((float) velocity.f_82479_, (float) velocity.f_82480_, (float) velocity.f_82481_).normalize();
        poseStack.m_85836_();
        // The model's nose is at +Z, so this rotation aims it along the direction of travel.
        poseStack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, 1.0F), direction));

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_234335_(TEXTURE, false));
        CramRoundModel.render(poseStack.m_85850_(), consumer);

        // Tracer trail: crossed planes fading out towards the tail and the edges
        float trailLength = round.trailLength(partialTick);
        // There are three planes 60 degrees apart around the flight axis. Each is drawn with sign
        // +1 and -1, which mirrors x and reverses the winding so the plane shows from both faces.
        for (int plane = 0; plane < 3; plane++) {
            for (int side = 0; side < 2; side++) {
                float sign = side == 0 ? 1.0F : -1.0F;
                for (int band = 0; band < 2; band++) {
                    // The two bands span x -0.18 to 0 and 0 to 0.18. At the head (z -0.40) alpha
                    // is 1 on the axis and 0 at the outer edge, and every tail corner has alpha 0.
                    float x1 = band == 0 ? -0.18F : 0.0F;
                    float x2 = band == 0 ? 0.0F : 0.18F;
                    float alpha1 = band == 0 ? 0.0F : 1.0F;
                    float alpha2 = band == 0 ? 1.0F : 0.0F;
                    // For a trailLength of 2 the tail edge sits at z -2.44.
                    vertex(consumer, poseStack.m_85850_(), x1, -0.44F - trailLength, sign, plane, 0.0F);
                    vertex(consumer, poseStack.m_85850_(), x2, -0.44F - trailLength, sign, plane, 0.0F);
                    vertex(consumer, poseStack.m_85850_(), x2, -0.40F, sign, plane, alpha2);
                    vertex(consumer, poseStack.m_85850_(), x1, -0.40F, sign, plane, alpha1);
                }
                // A narrower core strip, 0.09 wide, reaches only 0.72 of the trail. With a
                // trailLength of 2 it ends at z -1.88 with alpha 0.10, which becomes 21 of the 210
                // alpha byte.
                vertex(consumer, poseStack.m_85850_(), -0.045F, -0.44F - trailLength * 0.72F, sign, plane, 0.10F);
                vertex(consumer, poseStack.m_85850_(), 0.045F, -0.44F - trailLength * 0.72F, sign, plane, 0.10F);
                vertex(consumer, poseStack.m_85850_(), 0.045F, -0.40F, sign, plane, 1.0F);
                vertex(consumer, poseStack.m_85850_(), -0.045F, -0.40F, sign, plane, 1.0F);
            }
        }
        poseStack.m_85849_();

        // Camera-facing glow disc, drawn from both sides
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        for (int side = 0; side < 2; side++) {
            float sign = side == 0 ? 1.0F : -1.0F;
            for (int segment = 0; segment < 16; segment++) {
                // Sixteen segments of π/8 make a full circle of radius 0.25. The sign reverses the
                // sweep, so the second pass has the opposite winding.
                double angle1 = sign * segment * Math.PI / 8.0;
                double angle2 = sign * (segment + 1) * Math.PI / 8.0;
                // Center alpha 1 maps to 175 and rim alpha 0 maps to 0, so the glow fades outward.
                // The repeated rim vertex turns each quad into a triangle.
                haloVertex(consumer, poseStack.m_85850_(), 0.0F, 0.0F, 1.0F);
                haloVertex(consumer, poseStack.m_85850_(), 0.25F * (float) Math.cos(angle1), 0.25F * (float) Math.sin(angle1), 0.0F);
                haloVertex(consumer, poseStack.m_85850_(), 0.25F * (float) Math.cos(angle2), 0.25F * (float) Math.sin(angle2), 0.0F);
                haloVertex(consumer, poseStack.m_85850_(), 0.25F * (float) Math.cos(angle2), 0.25F * (float) Math.sin(angle2), 0.0F);
            }
        }
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float z, float sign, int plane, float alpha) {
        // The plane index rotates the x offset around the flight axis by multiples of π/3, while
        // the normal stays fixed at +Y.
        double angle = plane * Math.PI / 3.0;
        consumer.m_252986_(pose.m_252922_(), sign * x * (float) Math.cos(angle), sign * x * (float) Math.sin(angle), z)
                .m_6122_(255, 210, 95, (int) (210.0F * alpha))
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static void haloVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float alpha) {
        consumer.m_252986_(pose.m_252922_(), x, y, 0.0F)
                .m_6122_(255, 165, 45, (int) (175.0F * alpha))
                .m_7421_(0.5F, 0.5F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(CramRoundEntity round) {
        return TEXTURE;
    }
}
