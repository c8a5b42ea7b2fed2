/*
 * Draws the Renault panel, 330 by 112 in art units, scaled to fit narrow screens and placed 4
 * units above the bottom edge. Render reads the truck's speed, rpm, health, gear, m_146908_(),
 * radarActive() and support(1), plus the f_92089_ key mapping. It passes these to
 * DashboardArt.renaultInstruments through the canvas from Sx2190Dashboard.
 */
package me.lanralio.missiles.client;

import me.lanralio.missiles.entity.RenaultRadarEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Draws the Renault truck's instruments along the bottom of the screen. */
public final class RenaultDashboard {
    private RenaultDashboard() {}

    public static void render(GuiGraphics graphics, RenaultRadarEntity truck, int screenWidth, int screenHeight) {
        // The scale is capped at 1 and shrinks only when screenWidth - 12 is below 330; e.g. width
        // 250 gives 238 / 330 ≈ 0.72, and the x offset (250 - 238) / 2 = 6 splits the spare width.
        float scale = Math.min(1, (screenWidth - 12) / 330f);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_((screenWidth - 330f * scale) / 2,
                screenHeight - 112f * scale - 4, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        // PARK lights once support(1) exceeds 0.95, and BRAKE follows f_92089_.m_90857_().
        DashboardArt.renaultInstruments(Sx2190Dashboard.canvas(graphics), truck.speed(), truck.rpm(),
                truck.health(), truck.gear(), truck.m_146908_(), truck.radarActive(),
                truck.support(1) > .95, Minecraft.m_91087_().f_91066_.f_92089_.m_90857_());
        graphics.m_280262_();
        graphics.m_280168_().m_85849_();
    }
}
