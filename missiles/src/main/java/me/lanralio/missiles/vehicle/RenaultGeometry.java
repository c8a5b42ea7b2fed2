/*
 * Holds the radar vehicle's shape, read once from the "renault" geometry data when the class
 * initialises, and turns its parts into world-space boxes. Parts, pivots, seat, wheel radius,
 * support lift, exhaust outlets, six wheel pivots and a console box become constants. The bounds
 * overloads pose each point of a part in a fixed order: radar yaw or front-wheel steering, support
 * lift, body pitch and roll, chassis pitch and roll, vehicle yaw, then the base offset. The
 * shorter overloads pass zeros and full support.
 */
package me.lanralio.missiles.vehicle;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import me.lanralio.missiles.block.CramGeometry;
import me.lanralio.missiles.command.EquipmentGeometry;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RenaultGeometry {
    private static final JsonObject DATA = EquipmentGeometry.load("renault");
    public static final List<EquipmentGeometry.Part> PARTS = EquipmentGeometry.parts(DATA);
    /**
     * Wheel parts are left out of the physics list. Every other box is replaced by its
     * VehicleCollision.verticalSlices, and each slice keeps the part's name and group.
     */
    public static final List<EquipmentGeometry.Part> PHYSICS_PARTS = PARTS.stream()
            .filter(part -> !part.group().startsWith("wheel_"))
            .flatMap(part -> VehicleCollision.verticalSlices(part.box()).stream()
                    .map(box -> new EquipmentGeometry.Part(part.name(), part.group(), box))).toList();
    public static final Vec3 RADAR_PIVOT = EquipmentGeometry.vector(DATA.getAsJsonArray("radarPivot"));
    public static final Vec3 SEAT = EquipmentGeometry.vector(DATA.getAsJsonArray("seat"));
    public static final double WHEEL_RADIUS = DATA.get("wheelRadius").getAsDouble();
    public static final float SUPPORT_LIFT = DATA.get("supportLift").getAsFloat();
    public static final List<Vec3> EXHAUST = StreamSupport.stream(DATA.getAsJsonArray("exhaustOutlets")
            .spliterator(), false).map(outlet -> EquipmentGeometry.vector(outlet.getAsJsonArray())).toList();
    /**
     * Index 0 to 5 orders the wheels axle by axle, left before right. For example, index 3 gives 3
     * / 2 = 1 and is odd, so it reads key wheel_1_right.
     */
    public static final List<Vec3> WHEELS = IntStream.range(0, 6).mapToObj(index -> EquipmentGeometry.vector(DATA
            .getAsJsonObject("wheelPivots").getAsJsonArray("wheel_" + index / 2 + "_"
                    + (index % 2 == 0 ? "left" : "right")))).toList();
    public static final Vec3 APPROACH_REACH = TruckDynamics.approachReach(WHEELS, WHEEL_RADIUS,
            PARTS.stream().filter(part -> part.group().equals("body")).map(EquipmentGeometry.Part::box).toList());
    public static final AABB CONSOLE = new AABB(EquipmentGeometry.vector(DATA.getAsJsonArray("consoleMin")),
            EquipmentGeometry.vector(DATA.getAsJsonArray("consoleMax"))).m_82400_(.08);

    private RenaultGeometry() {
    }

    public static AABB bounds(EquipmentGeometry.Part part, float yaw, float radarYaw, float steeringYaw, Vec3 base) {
        // Same pose with no pitch, roll or chassis tilt and with support 1, which makes the
        // support lift term zero.
        return bounds(part, yaw, radarYaw, steeringYaw, 0, 0, 1, base);
    }

    public static AABB bounds(EquipmentGeometry.Part part, float yaw, float radarYaw, float steeringYaw,
                              float pitch, float roll, float support, Vec3 base) {
        return bounds(part, yaw, radarYaw, steeringYaw, pitch, roll, support, 0, 0, base);
    }

    public static AABB bounds(EquipmentGeometry.Part part, float yaw, float radarYaw, float steeringYaw,
                              float pitch, float roll, float support, float chassisPitch, float chassisRoll,
                              Vec3 base) {
        return EquipmentGeometry.transform(part.box(), point -> {
            if (part.group().equals("radar"))
                point = CramGeometry.rotateYaw(point.m_82546_(RADAR_PIVOT), radarYaw).m_82549_(RADAR_PIVOT);
            else if (part.group().startsWith("wheel_0_")) {
                // The front-wheel pivot is looked up by the part's group name on every call, so
                // each wheel_0_ group needs a matching wheelPivots key.
                Vec3 pivot = EquipmentGeometry.vector(DATA.getAsJsonObject("wheelPivots")
                        .getAsJsonArray(part.group()));
                point = CramGeometry.rotateYaw(point.m_82546_(pivot), steeringYaw).m_82549_(pivot);
            }
            if (part.group().startsWith("support_"))
                point = point.m_82520_(0, SUPPORT_LIFT * (1 - support), 0);
            // Wheels skip the body pose, so body pitch and roll tilt the hull while the wheels get
            // only the chassis pose below.
            if (!part.group().startsWith("wheel_"))
                point = TruckDynamics.pose(point, pitch, roll);
            point = TruckDynamics.chassisPose(point, chassisPitch, chassisRoll);
            return Sx2190Geometry.rotate(point, yaw).m_82549_(base);
        });
    }

    /**
     * This console form applies only yaw and base with no tilt. The longer forms add the body pose
     * and then the chassis pose, in the same order as bounds.
     */
    public static AABB consoleBounds(float yaw, Vec3 base) {
        return EquipmentGeometry.transform(CONSOLE,
                point -> Sx2190Geometry.rotate(point, yaw).m_82549_(base));
    }

    public static AABB consoleBounds(float yaw, float pitch, float roll, Vec3 base) {
        return EquipmentGeometry.transform(CONSOLE,
                point -> Sx2190Geometry.rotate(TruckDynamics.pose(point, pitch, roll), yaw).m_82549_(base));
    }

    public static AABB consoleBounds(float yaw, float pitch, float roll, float chassisPitch,
                                     float chassisRoll, Vec3 base) {
        return EquipmentGeometry.transform(CONSOLE, point -> Sx2190Geometry
                .rotate(TruckDynamics.chassisPose(TruckDynamics.pose(point, pitch, roll), chassisPitch, chassisRoll), yaw)
                .m_82549_(base));
    }
}
