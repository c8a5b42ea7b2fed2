package me.lanralio.missiles.defense;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Planar range checks for vertical cylindrical coverage volumes; the Y axis is ignored.
 */
public final class DefenseCoverage {
    private DefenseCoverage(){}

    /**
     * Squared distance in X and Z only; compare against range squared to avoid a square root.
     */
    public static double distanceSquared(final Vec3 first, final Vec3 second){
        final double dx=first.f_82479_-second.f_82479_,dz=first.f_82481_-second.f_82481_;
        return dx*dx+dz*dz;
    }

    public static boolean contains(final Vec3 center, final Vec3 position, final double range){
        // The boundary is inclusive.
        return distanceSquared(center,position)<=range*range;
    }

    /**
     * A broad search box around the horizontal range, spanning nearly the whole vertical axis.
     */
    public static AABB search(final Vec3 center, final double range){
        // The Y bounds stay just inside the int range, so the box covers any realistic height.
        return new AABB(
            center.f_82479_-range,-2.147483632E9,center.f_82481_-range,
            center.f_82479_+range,2.147483631E9,center.f_82481_+range
        );
    }
}
