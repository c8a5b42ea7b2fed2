/*
 * Moves a vehicle made of boxes against block collision shapes one axis at a time, lets it climb
 * low steps, and probes for the floor under the wheels or the hull. collide clips the hull and the
 * wheel boxes separately; when the hull is blocked sideways, it retries the move raised by
 * stepHeight and then drops it back down. clip, clipAxis and shift do the per-axis work that the
 * other methods build on.
 */
package me.lanralio.missiles.vehicle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 車体の箱と障害物の衝突、段差の乗り越え、接地判定を扱う。 */
public final class VehicleCollision {
    private VehicleCollision() {
    }

    /**
     * Example: a box 1.0 tall gives ceil(2.5) = 3 layers of about 0.333 each; a layer whose bottom
     * is below 1.1 is further cut along z into pieces at most 0.2 long.
     */
    public static List<AABB> verticalSlices(AABB box) {
        int count = Math.max(1, (int) Math.ceil(box.m_82376_() / 0.4));
        var slices = new ArrayList<AABB>();
        for (int i = 0; i < count; i++) {
            double bottom = box.f_82289_ + box.m_82376_() * i / count;
            double top = box.f_82289_ + box.m_82376_() * (i + 1) / count;
            // 下端が1.1未満の段は前後方向にも0.2ごとに分割する。
            int length = bottom < 1.1 ? Math.max(1, (int) Math.ceil(box.m_82385_() / 0.2)) : 1;
            for (int j = 0; j < length; j++) {
                slices.add(new AABB(box.f_82288_, bottom, box.f_82290_ + box.m_82385_() * j / length, box.f_82291_, top, box.f_82290_ + box.m_82385_() * (j + 1) / length));
            }
        }
        return List.copyOf(slices);
    }

    /** groundYより上にある箱だけを残し、下端をgroundYで切り詰めて返す。 */
    public static List<AABB> aboveWheelContact(List<AABB> parts, double groundY) {
        return parts.stream().filter(box -> box.f_82292_ > groundY)
            .map(box -> new AABB(box.f_82288_, Math.max(groundY, box.f_82289_), box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_)).toList();
    }

    /**
     * The hull itself is also used as the wheel boxes.
     */
    public static Vec3 collide(Vec3 movement, List<AABB> hull, List<VoxelShape> obstacles, double stepHeight, boolean grounded) {
        return collide(movement, hull, hull, obstacles, stepHeight, grounded);
    }

    /**
     * Stepping is tried only with a positive stepHeight and a hull that is blocked sideways. It
     * then also needs either a low obstacle at the contact height that blocks the hull, or wheels
     * that are blocked while grounded or resting on something as they fall.
     */
    public static Vec3 collide(Vec3 movement, List<AABB> hull, List<AABB> wheels, List<VoxelShape> obstacles, double stepHeight, boolean grounded) {
        Vec3 result = clip(movement, hull, obstacles);
        boolean blocked = Math.abs(result.f_82479_ - movement.f_82479_) > 1e-7 || Math.abs(result.f_82481_ - movement.f_82481_) > 1e-7;
        // 車輪箱だけでも移動を当て、水平に塞がれたか、下降が支えられたかを調べる。
        Vec3 wheelMovement = clip(movement, wheels, obstacles);
        boolean wheelBlocked = Math.abs(wheelMovement.f_82479_ - movement.f_82479_) > 1e-7 || Math.abs(wheelMovement.f_82481_ - movement.f_82481_) > 1e-7;
        boolean wheelSupported = movement.f_82480_ < 0 && Math.abs(wheelMovement.f_82480_ - movement.f_82480_) > 1e-7;
        // The hull's support height is worked out only when a step could follow.
        double supportedY = stepHeight > 0 && blocked && grounded ? supportHeight(hull, obstacles) : Double.NaN;
        // 接地高さは支持面が取れればそれを、なければ車輪箱の最下点を使う。
        double contactY = Double.isFinite(supportedY) ? supportedY : wheels.stream().mapToDouble(box -> box.f_82289_).min().orElse(Double.NaN);
        // A low step is an obstacle whose bounds reach within 0.06 of the contact height and top
        // out at most stepHeight plus 0.06 above it, and which blocks the hull sideways on its
        // own.
        boolean lowStep = stepHeight > 0 && blocked && grounded && obstacles.stream().anyMatch(shape -> {
            var box = shape.m_83215_();
            if (box.f_82289_ > contactY + 0.06 || box.f_82292_ < contactY - 0.06
                || box.f_82292_ > contactY + stepHeight + 0.06) return false;
            var clipped = clip(movement, hull, List.of(shape));
            return Math.abs(clipped.f_82479_ - movement.f_82479_) > 1e-7 || Math.abs(clipped.f_82481_ - movement.f_82481_) > 1e-7;
        });
        if (stepHeight > 0 && blocked && (lowStep || wheelBlocked && (grounded || wheelSupported))) {
            Vec3 step = clip(new Vec3(movement.f_82479_, stepHeight, movement.f_82481_), hull, obstacles);
            // The raised move is kept only if it covers more horizontal distance than the plain
            // one.
            if (step.m_165925_() > result.m_165925_() + 1e-7) {
                // 段を上がった後、元の縦移動量との差だけ下ろす。
                Vec3 down = clip(new Vec3(0, movement.f_82480_ - step.f_82480_, 0), shift(hull, step), obstacles);
                // Example: when falling 0.08 with a full 0.6 climb, the drop asked for is 0.68, so
                // the result lands on the step or ends at the intended -0.08 if nothing stops it.
                return step.m_82549_(down);
            }
        }
        return result;
    }

    /** 車輪箱が0.055以内の直下の床に支えられているかを判定する。 */
    public static boolean supported(List<AABB> wheels, List<VoxelShape> obstacles) {
        // The -0.054999 threshold keeps rounding in a full, unblocked fall from counting as
        // support.
        return clipAxis(Direction.Axis.Y, -0.055, wheels, obstacles) > -0.054999;
    }

    /** 直下に床がある箱の接地高さのうち最も高いものを返し、なければNaNを返す。 */
    public static double supportHeight(List<AABB> hull, List<VoxelShape> obstacles) {
        double highest = Double.NEGATIVE_INFINITY;
        for (AABB box : hull) {
            double drop = clipAxis(Direction.Axis.Y, -0.055, List.of(box), obstacles);
            if (drop > -0.054999) highest = Math.max(highest, box.f_82289_ + drop);
        }
        return Double.isFinite(highest) ? highest : Double.NaN;
    }

    /** 小さな箱を与えられた中心高から下へClippingし、支持した実床面だけを返す。 */
    public static double groundHeight(Vec3 center, List<VoxelShape> obstacles, double reach) {
        // The probe is 0.24 square and 0.04 tall, with its bottom at center's y.
        var probe = new AABB(center.f_82479_ - 0.12, center.f_82480_, center.f_82481_ - 0.12, center.f_82479_ + 0.12, center.f_82480_ + 0.04, center.f_82481_ + 0.12);
        return groundHeight(probe, obstacles, reach);
    }

    public static double groundHeight(AABB probe, List<VoxelShape> obstacles, double reach) {
        double drop = clipAxis(Direction.Axis.Y, -reach, List.of(probe), obstacles);
        // Example: a probe bottom at 65.1 stopped by a floor at 64 drops -1.1 and returns 64; a
        // drop of the full reach means nothing was hit and gives NaN.
        return drop > -reach + 1e-7 ? probe.f_82289_ + drop : Double.NaN;
    }

    /**
     * Y is resolved first, then the larger horizontal component and then the smaller, each against
     * boxes already moved by the earlier axes, so a blocked axis leaves the others free and the
     * move slides along walls.
     */
    private static Vec3 clip(Vec3 movement, List<AABB> hull, List<VoxelShape> obstacles) {
        double y = clipAxis(Direction.Axis.Y, movement.f_82480_, hull, obstacles);
        var shifted = shift(hull, new Vec3(0, y, 0));
        double x = movement.f_82479_;
        double z = movement.f_82481_;
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst) {
            z = clipAxis(Direction.Axis.Z, z, shifted, obstacles);
            shifted = shift(shifted, new Vec3(0, 0, z));
        }
        x = clipAxis(Direction.Axis.X, x, shifted, obstacles);
        if (!zFirst) z = clipAxis(Direction.Axis.Z, z, shift(shifted, new Vec3(x, 0, 0)), obstacles);
        return new Vec3(x, y, z);
    }

    private static double clipAxis(Direction.Axis axis, double distance, List<AABB> hull, List<VoxelShape> obstacles) {
        if (distance == 0) return 0;
        // Each box can only shorten the distance further, so the result is the move that every box
        // allows.
        for (var box : hull) distance = Shapes.m_193135_(axis, box, obstacles, distance);
        return distance;
    }

    private static List<AABB> shift(List<AABB> hull, Vec3 offset) {
        return hull.stream().map(box -> box.m_82383_(offset)).toList();
    }
}
