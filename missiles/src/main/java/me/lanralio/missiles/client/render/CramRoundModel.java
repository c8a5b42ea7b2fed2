/*
 * Builds the projectile round from flat-shaded octagonal pieces written straight into a
 * VertexConsumer supplied by the caller, in the pose's local space with Z as the long axis. render
 * emits three frustum sections running from the base at z -0.44 to the tip at z 0.22, then closes
 * both ends with caps. Each section and each cap is eight quads. Every corner goes through vertex
 * with full alpha and the fixed packed light 15728880.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class CramRoundModel {
    private CramRoundModel() {
    }

    public static void render(PoseStack.Pose pose, VertexConsumer consumer) {
        // The sections are the body (-0.40 to -0.08, constant radius 0.065), the nose (-0.08 to
        // 0.22, tapering to 0.008) and the base band (-0.44 to -0.40, widening from 0.060). Each
        // cap's radius matches the section end it closes.
        section(pose, consumer, -0.40F, -0.08F, 0.065F, 0.065F, 230, 173, 82);
        section(pose, consumer, -0.08F, 0.22F, 0.065F, 0.008F, 255, 224, 145);
        section(pose, consumer, -0.44F, -0.40F, 0.060F, 0.065F, 255, 100, 20);
        cap(pose, consumer, -0.44F, 0.060F, -1, 255, 135, 35);
        cap(pose, consumer, 0.22F, 0.008F, 1, 255, 245, 200);
    }

    private static void section(PoseStack.Pose pose, VertexConsumer consumer, float z1, float z2, float r1, float r2, int red, int green, int blue) {
        for (int side = 0; side < 8; side++) {
            double angle = (double) side * Math.PI / 4.0;
            double nextAngle = (double) (side + 1) * Math.PI / 4.0;
            float x1 = (float) Math.cos(angle);
            float y1 = (float) Math.sin(angle);
            float x2 = (float) Math.cos(nextAngle);
            float y2 = (float) Math.sin(nextAngle);
            // The normal points at the middle of each face, π/8 past its first corner, and has no
            // Z part, so tapered faces are lit as if they were straight.
            float nx = (float) Math.cos(angle + Math.PI / 8.0);
            float ny = (float) Math.sin(angle + Math.PI / 8.0);
            vertex(pose, consumer, x1 * r1, y1 * r1, z1, 0.0F, 1.0F, red, green, blue, nx, ny, 0.0F);
            vertex(pose, consumer, x2 * r1, y2 * r1, z1, 1.0F, 1.0F, red, green, blue, nx, ny, 0.0F);
            vertex(pose, consumer, x2 * r2, y2 * r2, z2, 1.0F, 0.0F, red, green, blue, nx, ny, 0.0F);
            vertex(pose, consumer, x1 * r2, y1 * r2, z2, 0.0F, 0.0F, red, green, blue, nx, ny, 0.0F);
        }
    }

    private static void cap(PoseStack.Pose pose, VertexConsumer consumer, float z, float radius, int direction, int red, int green, int blue) {
        for (int side = 0; side < 8; side++) {
            // A direction of -1 sweeps the angles the other way, which reverses the winding so the
            // rear cap faces -Z, matching the Z of its normal.
            double angle = direction * (double) side * Math.PI / 4.0;
            double nextAngle = direction * (double) (side + 1) * Math.PI / 4.0;
            float x1 = radius * (float) Math.cos(angle);
            float y1 = radius * (float) Math.sin(angle);
            float x2 = radius * (float) Math.cos(nextAngle);
            float y2 = radius * (float) Math.sin(nextAngle);
            // Each fan triangle is emitted as a quad with a repeated last vertex
            vertex(pose, consumer, 0.0F, 0.0F, z, 0.5F, 0.5F, red, green, blue, 0.0F, 0.0F, direction);
            vertex(pose, consumer, x1, y1, z, 0.0F, 0.0F, red, green, blue, 0.0F, 0.0F, direction);
            vertex(pose, consumer, x2, y2, z, 1.0F, 1.0F, red, green, blue, 0.0F, 0.0F, direction);
            vertex(pose, consumer, x2, y2, z, 1.0F, 1.0F, red, green, blue, 0.0F, 0.0F, direction);
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v, int red, int green, int blue, float nx, float ny, float nz) {
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(red, green, blue, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
    }
}
