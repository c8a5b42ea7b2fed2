/*
 * Models a six-wheeled truck's ride. It tilts and lifts the chassis to follow the ground under its
 * wheels, picks the gear, speed and engine rpm from throttle and brake, and springs the body's
 * pitch and roll from acceleration and steering. terrain builds sliced wheel boxes with
 * wheelBoxes, probes the world under them through ground, and turns the hits into an eased chassis
 * pitch and roll plus a small rise. drive and suspension share the shift countdown: drive sets it,
 * and suspension reads it to add a nose kick while a shift is under way. pose and unpose move
 * points into and out of the tilted chassis frame.
 */
package me.lanralio.missiles.vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.lanralio.missiles.command.EquipmentGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TruckDynamics {
    /**
     * Pivot that pose and unpose rotate about, 1.2 above the local origin.
     */
    public static final Vec3 BODY_PIVOT = new Vec3(0, 1.2, 0);
    /**
     * gear is -1 for reverse, 0 for neutral and 1 to 6 for forward gears; shiftTicks counts down a
     * shift in progress, during which drive cuts torque and rpm; parkTicks counts consecutive
     * stopped, grounded suspension calls.
     */
    private int gear, shiftTicks, parkTicks;
    /**
     * pitch and roll are the spring-driven body sway from suspension, terrainPitch and terrainRoll
     * are the ground-following chassis tilt from terrain, and support moves toward 1 once the
     * truck stays parked.
     */
    private float rpm, pitch, roll, pitchVelocity, rollVelocity, previousSpeed, terrainPitch, terrainRoll, support;
    /**
     * Upward correction from the last terrain call, between 0 and 0.35; it is reset to zero before
     * terrain can bail out early.
     */
    private double terrainRise;

    public float chassisPitch() { return terrainPitch; }
    public float chassisRoll() { return terrainRoll; }
    public double terrainRise() { return terrainRise; }
    /**
     * Applies the same limits terrain uses, ±32 for pitch and ±22 for roll; a NaN or infinite
     * input resets that axis to level.
     */
    public void restoreTerrain(float pitch, float roll) {
        terrainPitch = Float.isFinite(pitch) ? Mth.m_14036_(pitch, -32.0F, 32.0F) : 0.0F;
        terrainRoll = Float.isFinite(roll) ? Mth.m_14036_(roll, -22.0F, 22.0F) : 0.0F;
    }

    /**
     * With a zero approach and zero travel no wheel counts as leading, so no look-ahead sampling
     * happens.
     */
    public void terrain(Entity truck, List<Vec3> wheels, double radius) {
        terrain(truck, wheels, radius, Vec3.f_82478_, 0.0F);
    }

    /**
     * Each call moves terrainPitch and terrainRoll at most 2 degrees toward the slope measured
     * under the wheels and recomputes terrainRise. Wheels must be ordered as front pair 0 and 1,
     * middle pair 2 and 3 and rear pair 4 and 5; any other count leaves the tilt unchanged and the
     * rise at zero. approach comes from approachReach: x is the reach ahead, y the largest climb
     * and z the reach behind.
     */
    public void terrain(Entity truck, List<Vec3> wheels, double radius, Vec3 approach, float travel) {
        double[] heights = new double[wheels.size()];
        double[][] surfaces = new double[wheels.size()][];
        int found = 0;
        for (int i = 0; i < wheels.size(); i++) {
            // Wheel centre in world space under the current tilt; its y minus radius is the wheel
            // bottom that ground measures from.
            var start = Sx2190Geometry.rotate(chassisPose(wheels.get(i), terrainPitch, terrainRoll), truck.m_146908_()).m_82549_(truck.m_20182_());
            var contacts = wheelBoxes(List.of(wheels.get(i)), radius, truck.m_146908_(), terrainPitch, terrainRoll, truck.m_20182_());
            // height is where the wheel bottom must sit so the highest-touching slice rests on its
            // surface; it is NaN if no slice hits anything.
            var sampled = ground(truck, contacts, start.f_82480_ - radius);
            surfaces[i] = sampled.surfaces();
            heights[i] = sampled.height();
            if (Double.isFinite(heights[i])) found++;
            // Only the wheels facing the direction of travel look ahead: the front pair when
            // travel is positive and the rear pair when it is negative.
            boolean ahead = travel > 0 && i < 2 || travel < 0 && i >= 4;
            // Driving forward uses the front overhang reach (x), and reversing uses the rear one
            // (z).
            double distance = travel > 0 ? approach.f_82479_ : approach.f_82481_;
            if (ahead && distance > 0 && Double.isFinite(heights[i])) {
                var offset = Sx2190Geometry.rotate(new Vec3(0, 0, Math.copySign(distance, travel)), truck.m_146908_());
                // The same slices are shifted by distance along the truck's heading and probed
                // from the same bottom, so a step is seen before the wheel reaches it.
                double future = ground(truck, contacts.stream().map(box -> box.m_82383_(offset)).toList(), start.f_82480_ - radius).height();
                // 前方の段が半径以内か、その先の路面が続く場合だけ先読みの高さを採用し、孤立した壁や段を接地面にしない。
                if (Double.isFinite(future) && future > heights[i] && future - heights[i] <= Math.min(1.1, approach.f_82480_ + 0.06)) {
                    // Example: with radius 0.5, a current height of 1.0 and 1.8 ahead, the 0.8
                    // rise is more than the radius. The ground one wheelbase further on must then
                    // lie between 1.7 and 2.9 before the higher value is used.
                    boolean continuous = future - heights[i] <= radius;
                    if (!continuous) {
                        // Wheelbase along z between front wheel 0 and rear wheel 4.
                        double span = Math.abs(wheels.get(0).f_82481_ - wheels.get(4).f_82481_);
                        double road = ground(truck, contacts.stream().map(box -> box.m_82383_(Sx2190Geometry.rotate(new Vec3(0, 0, Math.copySign(distance + span, travel)), truck.m_146908_()))).toList(), start.f_82480_ - radius).height();
                        continuous = Double.isFinite(road) && road >= future - 0.1 && road <= future + 1.1;
                    }
                    if (continuous) heights[i] = future;
                }
            }
        }
        terrainRise = 0;
        // Leaving here keeps the old tilt, with the rise already reset to zero.
        if (found == 0 || wheels.size() != 6) return;
        for (int i = 0; i < heights.length; i++) {
            // A wheel with no ground found counts as 4 below the truck, so the chassis tips toward
            // that wheel instead of ignoring it.
            if (!Double.isFinite(heights[i])) heights[i] = truck.m_20186_() - 4;
        }
        double front = (heights[0] + heights[1]) * 0.5;
        double middle = (heights[2] + heights[3]) * 0.5;
        double rear = (heights[4] + heights[5]) * 0.5;
        // 前輪だけ、または後輪だけが段に乗った場合は、その車軸と中央車軸の間で勾配を求める。
        double grade = (front - rear) / Math.abs(wheels.get(0).f_82481_ - wheels.get(4).f_82481_);
        // Example: front at 1.0, middle and rear at 0, wheel 0 at z 2.5, wheel 2 at z 0 and wheel
        // 4 at z -1.5. The default grade of 1/4 would give about 14 degrees; this branch uses
        // 1/2.5 and gives about 21.8 degrees.
        if (front > middle + 0.1 && Math.abs(middle - rear) < 0.1 && front - rear <= 1.1) grade = (front - middle) / Math.abs(wheels.get(0).f_82481_ - wheels.get(2).f_82481_);
        else if (rear > middle + 0.1 && Math.abs(middle - front) < 0.1 && rear - front <= 1.1) grade = (middle - rear) / Math.abs(wheels.get(2).f_82481_ - wheels.get(4).f_82481_);
        // A front higher than the rear gives a negative pitch; a grade of 0.25 gives about -14
        // degrees.
        float targetPitch = (float) -Math.toDegrees(Math.atan(grade));
        // Roll compares the mean of wheels 1, 3 and 5 with the mean of wheels 0, 2 and 4, over the
        // track width between wheels 0 and 1.
        float targetRoll = (float) Math.toDegrees(Math.atan2((heights[1] + heights[3] + heights[5] - heights[0] - heights[2] - heights[4]) / 3.0, Math.abs(wheels.get(0).f_82479_ - wheels.get(1).f_82479_)));
        // Each call moves the tilt at most 2 degrees toward the clamped target, so a sudden step
        // tilts the chassis over several ticks.
        terrainPitch = Mth.m_14121_(terrainPitch, Mth.m_14036_(targetPitch, -32.0F, 32.0F), 2.0F);
        terrainRoll = Mth.m_14121_(terrainRoll, Mth.m_14036_(targetRoll, -22.0F, 22.0F), 2.0F);
        double correction = Double.NEGATIVE_INFINITY;
        // Rebuilds each wheel's boxes with the new tilt and finds how far the deepest slice sits
        // below the surface found for it earlier; slices with no surface are skipped.
        for (int i = 0; i < heights.length; i++) {
            var contacts = wheelBoxes(List.of(wheels.get(i)), radius, truck.m_146908_(), terrainPitch, terrainRoll, truck.m_20182_());
            for (int slice = 0; slice < contacts.size(); slice++) {
                if (Double.isFinite(surfaces[i][slice])) correction = Math.max(correction, surfaces[i][slice] - contacts.get(slice).f_82289_);
            }
        }
        // 車輪箱が地面に沈んだ分だけ持ち上げ、1.1を超える補正は無視し、上昇量は0.35までに抑える。
        terrainRise = correction > 0 && correction <= 1.1 ? Math.min(correction, 0.35) : 0.0;
    }

    public int gear() { return gear; }
    public float rpm() { return rpm; }
    public float pitch() { return pitch; }
    public float roll() { return roll; }
    public float support() { return support; }

    /**
     * Returns the next speed for one tick and updates gear and rpm; a non-finite speed or throttle
     * returns 0 without touching any state. Negative throttle drives backwards, brake overrides
     * throttle, and speed is clamped between -28% of maximum and maximum.
     */
    public float drive(float speed, float throttle, boolean brake, boolean driver, float maximum) {
        if (!Float.isFinite(speed) || !Float.isFinite(throttle)) return 0;
        // With no driver the truck is forced into neutral, any shift is cancelled, and the target
        // rpm below becomes 0.
        if (!driver) {
            gear = 0;
            shiftTicks = 0;
        } else if (speed < -0.01 || throttle < 0 && speed < 0.01) gear = -1;
        else if (Math.abs(speed) < 0.003 && throttle == 0) gear = 0;
        else if (gear < 1) gear = 1;
        float ratio = Math.abs(speed) / maximum;
        // A shift in progress blocks new shifts, so the gear changes only on a call where the
        // countdown is already 0.
        if (shiftTicks > 0) shiftTicks--;
        else if (gear > 0 && gear < 6 && ratio > gear / 6.0F * 0.88F) {
            gear++;
            shiftTicks = 7;
        } else if (gear > 1 && ratio < (gear - 1) / 6.0F * 0.66F) {
            gear--;
            shiftTicks = 5;
        }
        // Torque falls by 0.0017 per gear above first, from 0.015 in first to 0.0065 in sixth;
        // neutral and reverse use first-gear torque.
        float torque = 0.015F - (Math.max(1, gear) - 1) * 0.0017F;
        // Braking slows by 0.042 per call and coasting by 0.005, and both stop at 0 instead of
        // reversing; while a shift runs, throttle gives only 12% of its torque.
        float next = brake ? Mth.m_14121_(speed, 0, 0.042F)
            : throttle == 0 ? Mth.m_14121_(speed, 0, 0.005F)
            : Mth.m_14036_(speed + throttle * torque * (shiftTicks > 0 ? 0.12F : 1), -maximum * 0.28F, maximum);
        // Speed span used to scale rpm: gear 3 gives 0.57 of maximum, and reverse and neutral give
        // 0.28.
        float gearedMaximum = gear > 0 ? maximum * Math.min(1, gear / 6.0F + 0.07F) : maximum * 0.28F;
        // Example: in gear 3 with next at 0.3 of maximum and full throttle, the target is 750 +
        // 0.526*1750 + 180, about 1851 rpm. The speed ratio is capped at 1.25 and its divisor
        // floored at 0.04.
        float desired = driver ? 750 + Math.min(1.25F, Math.abs(next) / Math.max(0.04F, gearedMaximum)) * 1750 + Math.abs(throttle) * 180 : 0;
        if (shiftTicks > 0) desired *= 0.83F;
        // rpm changes by at most 210 per call toward the target.
        rpm = Mth.m_14121_(rpm, desired, 210);
        return next;
    }

    /**
     * Acceleration is the difference from the speed passed on the previous call, so this must run
     * once per tick with the current speed.
     */
    public void suspension(Entity truck, List<Vec3> wheels, float speed, float steering) {
        float acceleration = speed - previousSpeed;
        previousSpeed = speed;
        // Slowing down pitches the target positive and speeding up pitches it negative, at 170
        // degrees per unit of speed change, with 0.9 added while a shift runs.
        float targetPitch = Mth.m_14036_(-acceleration * 170 + (shiftTicks > 0 ? 0.9F : 0), -14, 14);
        float targetRoll = Mth.m_14036_(-steering / 28.0F * speed * 7, -9, 9);
        // Damped spring: velocity takes 20% of the error, then keeps 70%, so the body sways past
        // the target before settling.
        pitchVelocity = (pitchVelocity + (targetPitch - pitch) * 0.2F) * 0.7F;
        rollVelocity = (rollVelocity + (targetRoll - roll) * 0.18F) * 0.72F;
        pitch = Mth.m_14036_(pitch + pitchVelocity, -16, 16);
        roll = Mth.m_14036_(roll + rollVelocity, -10, 10);
        // Counts consecutive calls at under 0.01 speed while on the ground; any movement or
        // leaving the ground restarts the count.
        parkTicks = Math.abs(speed) < 0.01 && truck.m_20096_() ? parkTicks + 1 : 0;
        // After 20 such calls, support eases toward 1 by 0.08 per call; otherwise it eases back
        // toward 0.
        support = Mth.m_14121_(support, parkTicks >= 20 ? 1 : 0, 0.08F);
    }

    /**
     * Example: a front 1 higher than the rear over a span of 4 gives atan2 of about 14 degrees,
     * which is returned as -12 after the ±12 clamp; roll clamps at ±7 instead.
     */
    public static float terrainPitch(double front, double rear, double span) { return Mth.m_14036_((float) -Math.toDegrees(Math.atan2(front - rear, span)), -12, 12); }
    public static float terrainRoll(double left, double right, double span) { return Mth.m_14036_((float) Math.toDegrees(Math.atan2(right - left, span)), -7, 7); }
    /**
     * x is how far the low body reaches past the front wheel's leading edge, plus 0.2; z is the
     * same behind wheel 4; y is the radius plus the lowest box bottom, capped at 1. Only boxes
     * starting below 1.1 count toward overhang; with none, both overhangs are 0 and the reaches
     * are 0.2.
     */
    public static Vec3 approachReach(List<Vec3> wheels, double radius, List<AABB> body) {
        double front = body.stream().filter(box -> box.f_82289_ < 1.1).mapToDouble(box -> box.f_82293_).max().orElse(wheels.get(0).f_82481_ + radius);
        double rear = body.stream().filter(box -> box.f_82289_ < 1.1).mapToDouble(box -> box.f_82290_).min().orElse(wheels.get(4).f_82481_ - radius);
        double clearance = body.stream().mapToDouble(box -> box.f_82289_).min().orElse(0);
        return new Vec3(Math.max(0, front - wheels.get(0).f_82481_ - radius) + 0.2, Math.min(1, radius + Math.max(0, clearance)), Math.max(0, wheels.get(4).f_82481_ - radius - rear) + 0.2);
    }

    /**
     * Per-slice surface heights, NaN where a probe found nothing, together with the wheel-bottom
     * height derived from them.
     */
    private record WheelGround(double[] surfaces, double height) {
    }

    /**
     * contacts must not be empty, since the union of the boxes throws otherwise; bottom is the
     * wheel bottom that the result is offset from.
     */
    private static WheelGround ground(Entity truck, List<AABB> contacts, double bottom) {
        double[] surfaces = new double[contacts.size()];
        Arrays.fill(surfaces, Double.NaN);
        var area = contacts.stream().reduce(AABB::m_82367_).orElseThrow();
        // If the level check for the block at the centre of all the boxes fails, every result is
        // NaN and terrain treats the wheel as having no ground.
        if (!truck.m_9236_().m_46805_(BlockPos.m_274446_(area.m_82399_()))) return new WheelGround(surfaces, Double.NaN);
        double top = Math.max(truck.m_20186_(), contacts.stream().mapToDouble(box -> box.f_82289_).max().orElse(truck.m_20186_())) + 1.1;
        List<VoxelShape> obstacles = new ArrayList<>();
        // Block collision shapes are gathered once, for a column from 8 below the lowest point to
        // just above every probe start, and each probe below tests only this list.
        truck.m_9236_().m_186434_(truck, new AABB(area.f_82288_, Math.min(area.f_82289_, truck.m_20186_()) - 8, area.f_82290_, area.f_82291_, top + 0.04, area.f_82293_)).forEach(obstacles::add);
        double highest = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < contacts.size(); i++) {
            var box = contacts.get(i);
            // 箱ごとに、その下端より1.1高い位置から下へ探って床面を求める。
            double start = Math.max(truck.m_20186_(), box.f_82289_) + 1.1;
            // The probe is 0.04 tall, inset by 1.0E-5 so that blocks only touching its sides are
            // not hit, and it may fall up to 8.
            surfaces[i] = VehicleCollision.groundHeight(new AABB(box.f_82288_ + 1.0E-5, start, box.f_82290_ + 1.0E-5, box.f_82291_ - 1.0E-5, start + 0.04, box.f_82293_ - 1.0E-5), obstacles, 8);
            // A surface 0.3 above its slice's bottom raises the wheel bottom by 0.3; the highest
            // such demand wins.
            if (Double.isFinite(surfaces[i])) highest = Math.max(highest, surfaces[i] - box.f_82289_ + bottom);
        }
        return new WheelGround(surfaces, Double.isFinite(highest) ? highest : Double.NaN);
    }

    /**
     * Adding the pivot before pose and subtracting it afterwards cancels pose's own pivot shift,
     * so chassis points turn about the local origin; chassisUnpose does the same with unpose.
     */
    public static Vec3 chassisPose(Vec3 point, float pitch, float roll) {
        return pose(point.m_82549_(BODY_PIVOT), pitch, roll).m_82546_(BODY_PIVOT);
    }

    public static Vec3 chassisUnpose(Vec3 point, float pitch, float roll) {
        return unpose(point.m_82549_(BODY_PIVOT), pitch, roll).m_82546_(BODY_PIVOT);
    }

    /**
     * Each wheel is split along z into five slices, each 0.4 radius long and as tall as the circle
     * at the slice's point nearest the hub: the outer slices get a 0.8-radius half-height and the
     * centre slice the full radius. Boxes are 0.44 wide and listed wheel by wheel in slice order,
     * which is the order ground's surfaces follow, then tilted, turned by yaw and placed at
     * position.
     */
    public static List<AABB> wheelBoxes(List<Vec3> wheels, double radius, float yaw, float pitch, float roll, Vec3 position) {
        List<AABB> boxes = new ArrayList<>();
        for (var wheel : wheels) for (int slice = 0; slice < 5; slice++) {
            double start = radius * (-1 + slice * 0.4), end = start + radius * 0.4;
            double nearest = start > 0 ? start : end < 0 ? -end : 0;
            double height = Math.sqrt(Math.max(0, radius * radius - nearest * nearest));
            AABB local = new AABB(wheel.f_82479_ - 0.22, wheel.f_82480_ - height, wheel.f_82481_ + start, wheel.f_82479_ + 0.22, wheel.f_82480_ + height, wheel.f_82481_ + end);
            boxes.add(EquipmentGeometry.transform(local, point -> Sx2190Geometry.rotate(chassisPose(point, pitch, roll), yaw).m_82549_(position)));
        }
        return List.copyOf(boxes);
    }

    /**
     * Turns the point about BODY_PIVOT, applying pitch first in the y-z plane and then roll in the
     * x-y plane using the pitched y.
     */
    public static Vec3 pose(Vec3 point, float pitch, float roll) {
        Vec3 relative = point.m_82546_(BODY_PIVOT);
        double pitchRadians = Math.toRadians(pitch), rollRadians = Math.toRadians(roll);
        double y = relative.f_82480_ * Math.cos(pitchRadians) - relative.f_82481_ * Math.sin(pitchRadians);
        double z = relative.f_82480_ * Math.sin(pitchRadians) + relative.f_82481_ * Math.cos(pitchRadians);
        return new Vec3(relative.f_82479_ * Math.cos(rollRadians) - y * Math.sin(rollRadians), relative.f_82479_ * Math.sin(rollRadians) + y * Math.cos(rollRadians), z).m_82549_(BODY_PIVOT);
    }

    /**
     * Undoes roll first and then pitch with negated angles, the reverse of pose's order, so
     * unpose(pose(p)) returns p up to rounding.
     */
    public static Vec3 unpose(Vec3 point, float pitch, float roll) {
        Vec3 relative = point.m_82546_(BODY_PIVOT);
        double pitchRadians = Math.toRadians(-pitch), rollRadians = Math.toRadians(-roll);
        double x = relative.f_82479_ * Math.cos(rollRadians) - relative.f_82480_ * Math.sin(rollRadians);
        double y = relative.f_82479_ * Math.sin(rollRadians) + relative.f_82480_ * Math.cos(rollRadians);
        return new Vec3(x, y * Math.cos(pitchRadians) - relative.f_82481_ * Math.sin(pitchRadians), y * Math.sin(pitchRadians) + relative.f_82481_ * Math.cos(pitchRadians)).m_82549_(BODY_PIVOT);
    }

}
