/*
 * Eases a value toward a target over a given number of ticks and blends between ticks for
 * rendering; in angular mode it turns the short way round and keeps the current value within 0 to
 * 360.
 */
package me.lanralio.missiles.vehicle;

import net.minecraft.util.Mth;

public final class VehicleAnimation {
    private final boolean angular;
    private boolean initialized;
    private float previous, current, target;
    private int remaining;

    public VehicleAnimation(boolean angular) { this.angular = angular; }

    public void target(float value, int ticks) {
        if (!Float.isFinite(value)) return;
        // The first finite target snaps all three values, so nothing sweeps in from zero.
        if (!initialized) {
            initialized = true;
            target = value;
            current = value;
            previous = value;
            return;
        }
        target = angular ? current + Mth.m_14177_(value - current) : value;
        remaining = Math.max(1, ticks);
    }

    public void tick() {
        previous = current;
        if (remaining > 0) {
            // Blending by 1/remaining lands exactly on the target: with 4 ticks the steps cover
            // 1/4, 1/3, 1/2 and then all of what is left.
            current = Mth.m_14179_(1.0F / remaining, current, target);
            remaining--;
        }
        if (angular) {
            // 現在値を0〜360度に収め、前回値と目標値も同じ周回分ずらして相対差を保つ。
            float shift = (float) Math.floor(current / 360.0F) * 360.0F;
            previous -= shift;
            current -= shift;
            target -= shift;
        }
    }

    public float value(float partial) { return Mth.m_14179_(Mth.m_14036_(partial, 0, 1), previous, current); }
}
