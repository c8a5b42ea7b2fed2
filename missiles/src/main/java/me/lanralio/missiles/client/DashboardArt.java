/*
 * Builds all instrument art out of flat filled polygons and text sent through the Canvas
 * interface, so none of the drawing code touches a renderer directly. The rect, line and circle
 * primitives each turn a shape into a point list for Canvas.polygon. Panel, dial, lcd, lamp and
 * launchSwitch combine those primitives into widgets. RenaultInstruments, instruments and console
 * then place those widgets at fixed coordinates to form whole panels. Colors are packed ARGB ints
 * with alpha in the top byte, and shapes paint in call order, so each widget draws its dark
 * backing first and its highlights last.
 */
package me.lanralio.missiles.client;

import java.util.Locale;

/** Shared drawing routines for the Renault and SX2190 instrument panels. */
public final class DashboardArt {
    /** Drawing target the instrument art is rendered through. */
    public interface Canvas {
        /**
         * Points are x, y pairs listed in order around a closed outline; every shape this class
         * sends is convex.
         */
        void polygon(float[] points, int argb);
        void text(String value, float cx, float cy, int argb, float scale, boolean center);
    }

    /**
     * Shared palette: INK for labels and ticks, MUTED for secondary or inactive text, GREEN for
     * readout text.
     */
    private static final int INK = 0xFFE1DBC3;
    private static final int MUTED = 0xFF949D88;
    private static final int GREEN = 0xFFC9EB97;

    private DashboardArt() {}

    public static void rect(Canvas g, float x, float y, float w, float h, int color) {
        g.polygon(new float[] { x, y, x + w, y, x + w, y + h, x, y + h }, color);
    }

    public static void line(Canvas g, float x1, float y1, float x2, float y2, float width, int color) {
        double len = Math.hypot(x2 - x1, y2 - y1);
        // A zero or near-zero length would be divided by below, so such lines draw nothing.
        if (len < .001) return;
        // (px, py) is half the width along the normal (-dy, dx); e.g. (0,0) to (10,0) with width 2
        // gives px 0 and py 1, a quad from y -1 to y 1.
        float px = (float)((y2 - y1) / len * width / 2);
        float py = (float)((x2 - x1) / len * width / 2);
        g.polygon(new float[] { x1 - px, y1 + py, x2 - px, y2 + py, x2 + px, y2 - py, x1 + px, y1 - py }, color);
    }

    public static void circle(Canvas g, float cx, float cy, float r, int color) {
        // A 48-sided polygon stands in for the circle, with points running by increasing angle
        // from (cx + r, cy).
        int segments = 48;
        float[] points = new float[segments * 2];
        for (int i = 0; i < segments; i++) {
            double a = Math.PI * 2 * i / segments;
            points[i * 2] = cx + (float)Math.cos(a) * r;
            points[i * 2 + 1] = cy + (float)Math.sin(a) * r;
        }
        g.polygon(points, color);
    }

    /** Brushed, bolted instrument panel with an etched inner bezel. */
    public static void panel(Canvas g, float w, float h) {
        // Three chamfered octagons, each inset 2 units further, make the dark outline, the light
        // rim and the face; the outer corners are cut 8 units.
        g.polygon(new float[] { 8, 0, w - 8, 0, w, 8, w, h - 8, w - 8, h, 8, h, 0, h - 8, 0, 8 }, 0xF5111513);
        g.polygon(new float[] { 9, 2, w - 9, 2, w - 2, 9, w - 2, h - 9, w - 9, h - 2, 9, h - 2, 2, h - 9, 2, 9 }, 0xFF6D7160);
        g.polygon(new float[] { 10, 4, w - 10, 4, w - 4, 10, w - 4, h - 10, w - 10, h - 4, 10, h - 4, 4, h - 10, 4, 10 }, 0xFF343A31);
        for (int y = 8; y < h - 8; y += 3) {
            // Multiplication binds tighter than &, so alpha is 8 plus ((y * 13) & 15), giving 8 to
            // 23; e.g. y = 8 gives 104 & 15 = 8, alpha 16.
            int grain = 8 + (y * 13 & 15);
            rect(g, 8, y, w - 16, 1, (grain << 24) | 0x84917B);
        }
        // One bolt sits at each corner, 11 units in: a dark hole, a lighter head lifted slightly,
        // and a slot across it.
        for (float x : new float[] { 11, w - 11 }) for (float y : new float[] { 11, h - 11 }) {
            circle(g, x, y, 3.1F, 0xFF121813);
            circle(g, x, y - .25F, 2.3F, 0xFF7A8170);
            line(g, x - 1.4F, y, x + 1.4F, y, .7F, 0xFF20251F);
        }
    }

    /**
     * Gauge spanning 270 degrees: 135 degrees (lower left, since y grows downward) is zero and 405
     * degrees (lower right) is max, sweeping clockwise, with divisions + 1 ticks along the arc.
     */
    public static void dial(Canvas g, float cx, float cy, float r, float value, float max,
            int divisions, int labelEvery, String unit, String caption, boolean redZone) {
        // Offset concentric circles form the drop shadow, a bezel with a lighter upper edge, and
        // the recessed face.
        circle(g, cx, cy + 1, r + 2, 0xAA000000);
        circle(g, cx, cy, r, 0xFF090D0B);
        circle(g, cx, cy - .5F, r - 1.1F, 0xFF94978A);
        circle(g, cx, cy + .6F, r - 2.6F, 0xFF202721);
        circle(g, cx, cy, r - 3.6F, 0xFF070D0D);
        circle(g, cx, cy, r - 6, 0xFF111919);

        for (int i = 0; i <= divisions; i++) {
            double a = Math.toRadians(135 + 270.0 * i / divisions);
            float cos = (float)Math.cos(a), sin = (float)Math.sin(a);
            boolean major = i % labelEvery == 0;
            // Red ticks are those past 83% of the scale; e.g. with 14 divisions, i > 11.62 makes
            // ticks 12, 13 and 14 red.
            int color = redZone && i > divisions * .83 ? 0xFFE97055 : INK;
            line(g, cx + cos * (r - 8), cy + sin * (r - 8), cx + cos * (r - (major?14:11)), cy + sin * (r - (major?14:11)), major ? 1 : .65F, color);
            // Dials with r under 40 skip the labels at both ends; e.g. the hull dial (r 29, max
            // 100, 10 divisions, labelEvery 5) labels only 50.
            if (major && (r >= 40 || (i != 0 && i != divisions))) {
                float number = max * i / divisions;
                // Whole values print with no decimals and others with one; e.g. max 3.5, 14
                // divisions, labelEvery 4 labels 0, 1, 2 and 3, while i = 14 is not major.
                String label = number == (int)number ? Integer.toString((int)number) : String.format(Locale.ROOT, "%.1f", number);
                g.text(label, cx + cos * (r - 21), cy + sin * (r - 21) - 2, INK, r < 31 ? .48F : .6F, true);
            }
        }

        g.text(unit, cx, cy + r * (r < 40 ? .18F : .04F), MUTED, r < 31 ? .48F : .6F, true);
        g.text(caption, cx, cy + r * .48F, GREEN, .8F, true);
        // Clamping pins values below 0 or above max at the ends of the arc.
        float frac = Math.max(0, Math.min(1, value / max));
        double a = Math.toRadians(135 + 270 * frac);
        float cos = (float)Math.cos(a), sin = (float)Math.sin(a);
        // The needle is a kite from 7 units behind the hub to r - 12 ahead, 1.3 wide at the hub;
        // this translucent copy shifted by (.7, 1) is its shadow and is drawn first so the needle
        // covers it.
        g.polygon(new float[] { cx - sin * 1.3f + .7f, cy + cos * 1.3f + 1, cx + cos * (r - 12) + .7f, cy + sin * (r - 12) + 1, cx + sin * 1.3f + .7f, cy - cos * 1.3f + 1, cx - cos * 7 + .7f, cy - sin * 7 + 1 }, 0x99000000);
        g.polygon(new float[] { cx - sin * 1.05f, cy + cos * 1.05f, cx + cos * (r - 12), cy + sin * (r - 12), cx + sin * 1.05f, cy - cos * 1.05f, cx - cos * 7, cy - sin * 7 }, 0xFFFF6745);
        // The hub cap is drawn last so it covers the needle's base.
        circle(g, cx, cy, 3.4F, 0xFF060A09);
        circle(g, cx, cy - .3F, 2.5F, 0xFF969E91);
        circle(g, cx, cy, 1.1F, 0xFF333F38);
    }

    /** Digital readout box with centered text. */
    public static void lcd(Canvas g, float x, float y, float w, float h, String text) {
        // A light 1-unit frame, then the dark screen, then a 1-unit highlight just inside the top
        // edge.
        rect(g, x - 1, y - 1, w + 2, h + 2, 0xFF70785E);
        rect(g, x, y, w, h, 0xFF070F0A);
        rect(g, x + 1, y + 1, w - 2, 1, 0xFF273E20);
        g.text(text, x + w / 2, y + (h - 8) / 2, GREEN, .8F, true);
    }

    /**
     * A lit lamp fills with the given color and adds a small glint up and to the left; an unlit
     * one gets a fixed dull fill and a MUTED label.
     */
    public static void lamp(Canvas g, float cx, float cy, String label, boolean lit, int color) {
        circle(g, cx, cy, 3.5F, 0xFF0A0F0B);
        circle(g, cx, cy, 2.4F, lit ? color : 0xFF414C38);
        if (lit) circle(g, cx - .6F, cy - .6F, .8F, 0xFFECFFD6);
        g.text(label, cx, cy + 6, lit ? INK : MUTED, .6F, true);
    }

    /**
     * Speed is scaled by 72 for display and taken as an absolute value, so reversing reads the
     * same; e.g. speed 0.5 shows 36 on a 0 to 60 dial labelled every 10. Gear -1 shows R, 0 shows
     * N and 3 shows D3.
     */
    public static void renaultInstruments(Canvas g, float speed, float rpm, float health, int gear,
            float heading, boolean scanning, boolean parked, boolean braking) {
        dial(g, 58, 53, 43, Math.abs(speed) * 72, 60, 12, 2, "km/h", Integer.toString(Math.round(Math.abs(speed) * 72)), true);
        dial(g, 153, 53, 43, rpm / 1000, 3.5F, 14, 4, "rpm x1000", String.format(Locale.ROOT, "%.1f", rpm / 1000), true);
        dial(g, 231, 42, 29, health, 100, 10, 5, "HULL", Integer.toString(Math.round(health)), false);
        lcd(g, 275, 23, 35, 19, gear < 0 ? "R" : gear == 0 ? "N" : "D" + gear);
        // Adding 540 before the second modulo turns the yaw (0 facing south) into a compass
        // heading in 0..359 with north at 0, for example -90 (east) reads 090.
        lcd(g, 268, 55, 49, 14, String.format(Locale.ROOT, "%03d", Math.round(((heading % 360) + 540) % 360)));
        lamp(g, 218, 89, "SCAN", scanning, 0xFF91D77C);
        lamp(g, 256, 89, "PARK", parked, 0xFFFFB955);
        lamp(g, 296, 89, "BRAKE", braking, 0xFFFFB955);
        g.text("RENAULT TRM", 20, 99, MUTED, .55F, false);
    }

    /**
     * Expects speed already in km/h, heading already in 0..360 and a ready-made gear string, as
     * Sx2190Dashboard supplies; the speed dial runs 0 to 40 over 40 divisions, labelled every 10.
     */
    public static void instruments(Canvas g, float speed, float rpm, float hull, float heading, String gear,
            boolean loaded, boolean brake, boolean deploying) {
        dial(g, 55, 51, 43, speed, 40, 40, 10, "km/h", Integer.toString(Math.round(speed)), true);
        dial(g, 148, 51, 43, rpm / 1000, 3.5F, 14, 4, "rpm x1000", String.format(Locale.ROOT, "%.1f", rpm / 1000), true);
        dial(g, 225, 43, 29, hull, 100, 10, 5, "HULL", Integer.toString(Math.round(hull)), false);
        lcd(g, 265, 22, 27, 18, gear);
        // Rounding can reach 360, which % 360 folds back to zero; e.g. 359.6 shows 000.
        lcd(g, 259, 50, 39, 12, String.format(Locale.ROOT, "%03d", Math.round(heading) % 360));
        g.text("HDG", 278, 64, MUTED, .55F, true);
        lamp(g, 211, 86, "MSSL", loaded, 0xFF91D77C);
        lamp(g, 247, 86, "PARK", brake, 0xFFFFB955);
        lamp(g, 282, 86, "RAIL", deploying, 0xFFFFB955);
        g.text("SX2190", 20, 95, MUTED, .55F, false);
    }

    /**
     * Draws a panel 228 units tall and w wide. The rpm dial and a rail elevation dial sit on the
     * left; the elevation dial (r 38, max 90, 18 divisions, labelEvery 6) labels only 30 and 60.
     * To the right are three framed rows, four lamps and an optional countdown.
     */
    public static void console(Canvas g, float w, float rpm, float elevation, int countdown,
            boolean loaded, boolean parked, boolean grounded, boolean ready) {
        panel(g, w, 228);
        g.text("SX2190  /  LAUNCH CONTROL", 22, 13, INK, .8F, false);
        line(g, 20, 29, w - 20, 29, 1, 0xFF717865);
        dial(g, 56, 81, 38, rpm / 1000, 3.5F, 14, 4, "rpm x1000", String.format(Locale.ROOT, "%.1f", rpm / 1000), true);
        dial(g, 56, 179, 38, elevation, 90, 18, 6, "RAIL / DEG", Integer.toString(Math.round(elevation)), false);
        g.text("TARGET", 111, 40, MUTED, .7F, false);
        rect(g, 109, 53, w - 127, 94, 0xFF131C14);
        for (int i = 0; i < 3; i++) {
            // The substring picks one letter of XYZ per row, and the rows are 29 units apart.
            g.text("XYZ".substring(i, i + 1), 119, 64 + i * 29, INK, .8F, false);
            rect(g, 132, 58 + i * 29, w - 158, 23, 0xFF606D50);
            rect(g, 133, 59 + i * 29, w - 160, 21, 0xFF050E08);
        }
        // Spreads the four lamps evenly from x 119 to 119 + 3 * spacing, which is w - 24.
        float spacing = (w - 143) / 3;
        lamp(g, 119, 160, "MSSL", loaded, 0xFF91D77C);
        lamp(g, 119 + spacing, 160, "PARK", parked, 0xFFFFB955);
        lamp(g, 119 + spacing * 2, 160, "LAND", grounded, 0xFF91D77C);
        lamp(g, 119 + spacing * 3, 160, "READY", ready, 0xFF91D77C);
        // The readout appears only while countdown is positive and shows it divided by 20; e.g. 30
        // shows T - 1.5.
        if (countdown > 0) lcd(g, 110, 185, w - 130, 28,
                String.format(Locale.ROOT, "T - %.1f", countdown / 20.0));
    }

    /**
     * When enabled the switch is red, brighter under hover, with a warm top highlight; when
     * disabled it is grey with MUTED text.
     */
    public static void launchSwitch(Canvas g, float x, float y, float w, float h, boolean enabled, boolean hover) {
        rect(g, x - 2, y - 2, w + 4, h + 4, 0xFF10150F);
        rect(g, x - 1, y - 1, w + 2, h + 2, 0xFF858A77);
        rect(g, x, y, w, h, enabled ? (hover ? 0xFFC45535 : 0xFF8C3828) : 0xFF3F443A);
        line(g, x + 1, y + 1, x + w - 1, y + 1, 1, enabled ? 0xFFE88556 : 0xFF67705C);
        line(g, x + 1, y + h - 1, x + w - 1, y + h - 1, 1, 0xFF20291C);
        g.text("LAUNCH", x + w / 2, y + (h - 8) / 2, enabled ? 0xFFFFEDD7 : MUTED, .9F, true);
    }
}
