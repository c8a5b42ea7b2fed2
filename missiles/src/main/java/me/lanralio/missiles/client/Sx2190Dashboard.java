/*
 * Provides the Canvas that turns DashboardArt polygons into vertices in the shared CANVAS render
 * type and its text into font draws, then uses it to draw the SX2190 panel. Polygon splits each
 * outline into a fan of triangles. Each triangle goes out as a four-vertex quad with the first
 * vertex repeated, since the render type is in QUADS mode. Render converts truck state into
 * display values for DashboardArt.instruments. RenaultDashboard reuses canvas, so both panels draw
 * through the same render type.
 */
package me.lanralio.missiles.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/** Draws the SX2190 instruments on the HUD and provides the GUI drawing canvas. */
public final class Sx2190Dashboard {
    /**
     * Built once when the class loads and shared by every canvas; it uses QUADS mode with a buffer
     * size of 256.
     */
    private static final RenderType CANVAS = CanvasRenderType.create();

    private static final class CanvasRenderType extends RenderType {
        private CanvasRenderType() {
            super("rocketry_gui", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256,
                    false, false, () -> {}, () -> {});
        }

        static RenderType create() {
            return RenderType.m_173215_("rocketry_gui", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 256, false, false, RenderType.CompositeState.m_110628_()
                    .m_173292_(f_285573_).m_110685_(f_110139_).m_110661_(f_110110_)
                    .m_110663_(f_110111_).m_110687_(f_110115_).m_110691_(false));
        }
    }

    private Sx2190Dashboard() {}

    public static DashboardArt.Canvas canvas(GuiGraphics graphics) {
        return new DashboardArt.Canvas() {
            @Override public void polygon(float[] points, int argb) {
                VertexConsumer consumer = graphics.m_280091_().m_6299_(CANVAS);
                Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
                // Winding accumulates the shoelace sum, which is twice the signed area; its sign
                // shows which way the points run. E.g. (0,0), (1,0), (1,1) sums 0 + 1 + 0 = 1,
                // which is positive.
                float winding = 0;
                for (int i = 0; i < points.length; i += 2) {
                    int next = (i + 2) % points.length;
                    winding += points[i] * points[next + 1] - points[next] * points[i + 1];
                }
                // Fanning from point 0 turns an n-point outline into n - 2 triangles (an octagon
                // gives 6), which covers the convex shapes DashboardArt sends.
                for (int i = 2; i < points.length - 2; i += 2) {
                    // Negative winding swaps the second and third vertices, so every triangle
                    // comes out with the same orientation whichever way the caller listed the
                    // points.
                    int a = winding < 0 ? i + 2 : i, b = winding < 0 ? i : i + 2;
                    // The fourth vertex repeats point 0, so each quad adds no area beyond its
                    // triangle.
                    consumer.m_252986_(pose, points[0], points[1], 0).m_193479_(argb).m_5752_();
                    consumer.m_252986_(pose, points[a], points[a + 1], 0).m_193479_(argb).m_5752_();
                    consumer.m_252986_(pose, points[b], points[b + 1], 0).m_193479_(argb).m_5752_();
                    consumer.m_252986_(pose, points[0], points[1], 0).m_193479_(argb).m_5752_();
                }
            }

            @Override public void text(String value, float cx, float cy, int argb, float scale, boolean center) {
                graphics.m_280262_();
                Font font = Minecraft.m_91087_().f_91062_;
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(cx, cy, 0);
                graphics.m_280168_().m_85841_(scale, scale, 1);
                // With center set, the string starts at minus half of m_92895_(value); otherwise
                // it starts at 0.
                graphics.m_280056_(font, value, center ? -font.m_92895_(value) / 2 : 0, 0, argb, false);
                graphics.m_280168_().m_85849_();
            }
        };
    }

    public static void render(GuiGraphics graphics, Sx2190Entity truck, int screenWidth, int screenHeight) {
        // Same fit rule as the Renault panel, for 310 by 107 art; e.g. width 250 gives 238 / 310 ≈
        // 0.77.
        float scale = Math.min(1, (screenWidth - 12) / 310f);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_((screenWidth - 310f * scale) / 2,
                screenHeight - 107f * scale - 4, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        // Converted once so both the dial and the parked test work in km/h; e.g. speed -0.25 gives
        // 18.
        float speed = Math.abs(truck.speed()) * 72;
        // Folds the yaw into 0..360 the same way as the Renault heading readout; e.g. 180 gives 0.
        float heading = ((truck.m_146908_() % 360) + 540) % 360;
        // PARK lights when f_92089_.m_90857_() is true, while deploying, or below 0.5 km/h, so a
        // stopped truck always shows parked.
        boolean parked = Minecraft.m_91087_().f_91066_.f_92089_.m_90857_()
                || truck.deploying() || speed < 0.5;
        // Gear below 0 shows R, above 0 shows D plus the number, and 0 shows N.
        DashboardArt.instruments(canvas(graphics), speed, truck.rpm(), truck.health(), heading,
                truck.gear() < 0 ? "R" : truck.gear() > 0 ? "D" + truck.gear() : "N",
                truck.loaded(), parked, truck.deploying());
        graphics.m_280262_();
        graphics.m_280168_().m_85849_();
    }
}
