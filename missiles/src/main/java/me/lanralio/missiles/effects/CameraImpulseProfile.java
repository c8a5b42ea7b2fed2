/*
 * Pure functions for blast camera impulses: a falloff within a range, an arrival delay in ticks, a
 * time envelope with a two-tick attack and a squared release, and a white flash strength from age,
 * distance and visibility.
 */
package me.lanralio.missiles.effects;

/** Shared, side-independent attenuation and timing for blast camera impulses. */
public final class CameraImpulseProfile {
    private CameraImpulseProfile() {
    }

    public static double falloff(double distance, double range) {
        // Non-finite input, a non-positive range, or a distance at or beyond the range yields no
        // impulse.
        if (!Double.isFinite(distance) || !Double.isFinite(range) || range <= 0 || distance >= range) {
            return 0;
        }
        // A distance of 50 in a range of 100 gives .5^1.6 ≈ .33.
        return Math.pow(Math.max(0, 1 - distance / range), 1.6);
    }

    public static int delay(double distance) {
        // Takes the ceiling of distance * 20 / 343 and floors it at 0, so 686 gives 40 and 100
        // gives 6.
        return Math.max(0, (int) Math.ceil(distance * 20 / 343));
    }

    public static double envelope(double age, int durationTicks) {
        if (age < 0 || durationTicks <= 0 || age >= durationTicks) {
            return 0;
        }
        // Attack reaches 1 by age 2; for age 1 of a 10-tick duration this gives .5 * .9² = .405.
        double attack = Math.min(1, age / 2);
        double release = 1 - age / durationTicks;
        return attack * Math.pow(release, 2);
    }

    /** A short white flash that weakens with distance and fades out over 28 ticks. */
    public static float whiteFlash(double age, double distance, boolean visible) {
        double duration = 28;
        double flashRange = 2_048;
        if (!visible || age < 0 || age >= duration || distance >= flashRange) {
            return 0;
        }
        // Capped at .98, so at distance 0 the 1.3 term is cut; at 450 it is .65, and at age 14 the
        // fade term is .5^2.5 ≈ .18.
        double proximity = Math.min(.98, 1.3 / (1 + distance / 450));
        return (float) (proximity * Math.pow(Math.max(0, 1 - age / duration), 2.5));
    }
}
