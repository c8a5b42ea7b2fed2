/*
 * Stateless math for an airburst effect: a whole-tick delay from distance, a bounded scale from a
 * radius, per-age sizes for the flash and the smoke, a smoke alpha that fades in and out over
 * LIFETIME ticks, and a projection that pulls far relative positions in toward a horizon.
 */
package me.lanralio.missiles.effects;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Sizing, fading and timing math for the airburst effect. */
public final class AirburstProfile {
    public static final double RANGE = 1_536;
    public static final int LIFETIME = 180;

    private AirburstProfile() {}

    public static int soundDelay(double distance) {
        // Negative distance counts as zero, and the value handed to m_14165_ is distance * 20 /
        // 343, so 686 gives 40.
        return Mth.m_14165_(Math.max(0, distance) * 20 / 343);
    }

    public static float scale(float radius) {
        // A NaN or infinite radius falls back to a scale of 1 and never reaches the .45 and 2.4
        // bounds.
        return Float.isFinite(radius) ? Mth.m_14036_(radius, .45F, 2.4F) : 1;
    }

    public static float flashSize(float scale, float age) {
        // The flash grows linearly for ages below 6 and is zero from age 6 on; scale 1 at age 4
        // gives .8 + 1.4 = 2.2.
        return age < 6 ? scale * (.8F + age * .35F) : 0;
    }

    public static float smokeSize(float scale, float age) {
        // Starts at .7 * scale and approaches 4.5 * scale; at age 35 the bracket is about .7 + 3.8
        // * .632 ≈ 3.1. Negative ages count as 0.
        return scale * (.7F + 3.8F * (1 - (float) Math.exp(-Math.max(0, age) / 35)));
    }

    public static int smokeAlpha(float age) {
        // age / 6 is the fade-in factor and (LIFETIME - age) / 60 the fade-out factor, each given
        // the bounds 0 and 1; from age 6 to 120 both raw factors are at least 1, and at age 150
        // the second is .5.
        return Mth.m_14143_(190 * Mth.m_14036_(age / 6, 0, 1)
            * Mth.m_14036_((LIFETIME - age) / 60, 0, 1));
    }

    public static Vec3 project(Vec3 relative, double horizon) {
        // The factor is capped at 1, so vectors inside the horizon keep their length; a horizon
        // below 16 counts as 16, and length is floored at .001; length 200 with horizon 100 gives
        // a factor of .5.
        return relative.m_82490_(Math.min(1, Math.max(16, horizon) / Math.max(relative.m_82553_(), .001)));
    }
}
