/*
 * Loads the truck's geometry from a bundled JSON resource once at class initialisation and derives
 * its constants. Hitboxes become named, grouped boxes. PHYSICS_HITBOXES drops wheels and splits
 * the rest into vertical slices, and APPROACH_REACH comes from the wheel pivots, the wheel radius
 * and the body boxes. bounds poses the eight corners of one hitbox for launcher pitch, front-wheel
 * steering, body and chassis tilt, vehicle yaw and base position, and returns the box that
 * encloses them. rotate and raisedMissile expose the same yaw and hinge pitch to other callers.
 */
package me.lanralio.missiles.vehicle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import me.lanralio.missiles.block.CramGeometry;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Sx2190Geometry {
    /**
     * DATA has to be declared first: every later static field reads it, and static initialisers
     * run in source order.
     */
    private static final JsonObject DATA = load();
    public static final float SCALE = DATA.get("scale").getAsFloat();
    public static final Vec3 HINGE = vector(DATA.getAsJsonArray("hinge")).m_82490_(SCALE);
    public static final Vec3 MISSILE_CENTER = vector(DATA.getAsJsonArray("missileCenter")).m_82490_(SCALE);
    public static final Vec3 SEAT = vector(DATA.getAsJsonArray("seat")).m_82490_(SCALE);
    /**
     * The radius is multiplied by SCALE here, and the hinge, centre, seat, wheel pivots and hitbox
     * corners go through m_82490_(SCALE).
     */
    public static final double WHEEL_RADIUS = DATA.get("wheelRadius").getAsDouble() * SCALE;
    public static final List<Vec3> EXHAUST = StreamSupport.stream(DATA.getAsJsonArray("exhaustOutlets")
            .spliterator(), false).map(outlet -> vector(outlet.getAsJsonArray())).toList();
    /**
     * The order matches the radar vehicle: wheel_0_left, wheel_0_right, wheel_1_left and so on, so
     * index 4 reads wheel_2_left.
     */
    public static final List<Vec3> WHEELS = IntStream.range(0, 6).mapToObj(index -> vector(DATA
            .getAsJsonObject("wheelPivots").getAsJsonArray("wheel_" + index / 2 + "_"
                    + (index % 2 == 0 ? "left" : "right"))).m_82490_(SCALE)).toList();
    public static final List<Hitbox> HITBOXES = loadHitboxes();
    /**
     * Same derivation as the radar vehicle's list: wheels are removed and the other boxes are
     * split by VehicleCollision.verticalSlices, each slice keeping its name and group.
     */
    public static final List<Hitbox> PHYSICS_HITBOXES = HITBOXES.stream()
            .filter(part -> !part.group().startsWith("wheel_"))
            .flatMap(part -> VehicleCollision.verticalSlices(part.bounds()).stream()
                    .map(box -> new Hitbox(part.name(), part.group(), box))).toList();
    public static final Vec3 APPROACH_REACH = TruckDynamics.approachReach(WHEELS, WHEEL_RADIUS,
            HITBOXES.stream().filter(part -> part.group().equals("body")).map(Hitbox::bounds).toList());

    private Sx2190Geometry() {
    }

    public record Hitbox(String name, String group, AABB bounds) {
    }

    private static List<Hitbox> loadHitboxes() {
        List<Hitbox> result = new ArrayList<>();
        for (JsonElement value : DATA.getAsJsonArray("hitboxes")) {
            JsonObject part = value.getAsJsonObject();
            result.add(new Hitbox(part.get("name").getAsString(), part.get("group").getAsString(),
                    new AABB(vector(part.getAsJsonArray("min")).m_82490_(SCALE), vector(part.getAsJsonArray("max"))
                            .m_82490_(SCALE))));
        }
        // An unmodifiable copy is returned, so callers cannot change the shared list.
        return List.copyOf(result);
    }

    public static AABB bounds(Hitbox part, float yaw, float pitch, float steeringYaw, Vec3 base) {
        // The shorter forms fill in the missing tilts with zero.
        return bounds(part, yaw, pitch, steeringYaw, 0, 0, base);
    }

    public static AABB bounds(Hitbox part, float yaw, float pitch, float steeringYaw,
                              float bodyPitch, float bodyRoll, Vec3 base) {
        return bounds(part, yaw, pitch, steeringYaw, bodyPitch, bodyRoll, 0, 0, base);
    }

    public static AABB bounds(Hitbox part, float yaw, float pitch, float steeringYaw,
                              float bodyPitch, float bodyRoll, float chassisPitch, float chassisRoll,
                              Vec3 base) {
        AABB box = part.bounds();
        // Starting at the infinities lets the first transformed corner set both the minimum and
        // the maximum.
        Vec3 minimum = new Vec3(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        Vec3 maximum = new Vec3(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        // Transform every corner of the box and take the enclosing world-space bounds
        for (double x : new double[]{box.f_82288_, box.f_82291_})
            for (double y : new double[]{box.f_82289_, box.f_82292_})
                for (double z : new double[]{box.f_82290_, box.f_82293_}) {
                    Vec3 point = new Vec3(x, y, z);
                    // Launcher and missile parts swing about HINGE, and front-wheel parts turn
                    // about their own pivot from wheelPivots.
                    if (part.group().equals("launcher") || part.group().equals("missile")) point = pitch(point, pitch);
                    else if (part.group().startsWith("wheel_0_")) {
                        Vec3 pivot = vector(DATA.getAsJsonObject("wheelPivots").getAsJsonArray(part.group()))
                                .m_82490_(SCALE);
                        point = CramGeometry.rotateYaw(point.m_82546_(pivot), steeringYaw).m_82549_(pivot);
                    }
                    if (!part.group().startsWith("wheel_"))
                        point = TruckDynamics.pose(point, bodyPitch, bodyRoll);
                    // The chassis pose comes after the body pose and before yaw, so both tilts act
                    // in the vehicle's own axes before it is turned and placed.
                    point = TruckDynamics.chassisPose(point, chassisPitch, chassisRoll);
                    point = rotate(point, yaw).m_82549_(base);
                    minimum = new Vec3(Math.min(minimum.f_82479_, point.f_82479_), Math.min(minimum.f_82480_,
                            point.f_82480_), Math.min(minimum.f_82481_, point.f_82481_));
                    maximum = new Vec3(Math.max(maximum.f_82479_, point.f_82479_), Math.max(maximum.f_82480_,
                            point.f_82480_), Math.max(maximum.f_82481_, point.f_82481_));
                }
        return new AABB(minimum, maximum);
    }

    /**
     * Rotates about the x axis through HINGE. With pitch 90, a point 1 above the hinge (y 1, z 0)
     * ends at y 0, z -1.
     */
    private static Vec3 pitch(Vec3 point, float pitch) {
        Vec3 relative = point.m_82546_(HINGE);
        double radians = Math.toRadians(pitch);
        return new Vec3(relative.f_82479_, relative.f_82480_ * Math.cos(radians) + relative.f_82481_ * Math.sin(radians),
                -relative.f_82480_ * Math.sin(radians) + relative.f_82481_ * Math.cos(radians)).m_82549_(HINGE);
    }

    private static JsonObject load() {
        try (InputStream stream = Sx2190Geometry.class.getResourceAsStream("/data/missiles/sx2190_geometry.json")) {
            // A missing resource fails class initialisation with this message instead of passing a
            // null stream to the reader.
            if (stream == null) throw new IllegalStateException("Missing SX2190 geometry");
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to load SX2190 geometry", exception);
        }
    }

    private static Vec3 vector(JsonArray value) {
        // Only the first three elements are read, and a shorter array throws from JsonArray.get.
        return new Vec3(value.get(0).getAsDouble(), value.get(1).getAsDouble(), value.get(2).getAsDouble());
    }

    public static Vec3 rotate(Vec3 value, float yaw) {
        // Yaw is negated before CramGeometry.rotateYaw. The radar vehicle's bounds also call this,
        // so both vehicles turn the same way.
        return CramGeometry.rotateYaw(value, -yaw);
    }

    /**
     * The missile centre is pitched about the hinge and then yawed, relative to the vehicle origin
     * with no base or body tilt added.
     */
    public static Vec3 raisedMissile(float yaw, float pitch) {
        return rotate(pitch(MISSILE_CENTER, pitch), yaw);
    }
}
