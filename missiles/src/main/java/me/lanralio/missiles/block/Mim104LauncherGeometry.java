/*
 * Reads the geometry JSON from the classpath once, during class initialization. For each
 * horizontal facing it precomputes a map from cell offset relative to the controller to a merged
 * shape. The map keys double as the footprint, while exit points and the launch direction are
 * rotated on demand with the same rotate used for the boxes. A missing or unreadable resource
 * throws IllegalStateException during initialization, so the first use of the class fails.
 */
package me.lanralio.missiles.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Runtime access to the MIM-104 launcher geometry.  The numbers are loaded
 * from bundled JSON data and rotated here for every horizontal orientation.
 */
public final class Mim104LauncherGeometry {
    /**
     * DATA must stay declared first, because SHAPES and DIRECTION read it during static
     * initialization in textual order.
     */
    private static final JsonObject DATA = loadGeometry();
    private static final Map<Direction, Map<BlockPos, VoxelShape>> SHAPES = createShapes();
    /**
     * The JSON direction vector is passed through m_82541_ once; direction() and pitchDegrees()
     * both read the result.
     */
    private static final Vec3 DIRECTION = vector(DATA.getAsJsonArray("direction")).m_82541_();

    private Mim104LauncherGeometry() {
    }

    public static VoxelShape shape(Direction facing, BlockPos offset) {
        // facing must be horizontal, since SHAPES holds only the four horizontal entries. An
        // offset with no box yields an empty shape.
        return SHAPES.get(facing).getOrDefault(offset, Shapes.m_83040_());
    }

    public static List<BlockPos> offsets(Direction facing) {
        // Footprint cells exclude the controller cell, and their order follows the key set of the
        // copied map, which is unspecified.
        return SHAPES.get(facing).keySet().stream().filter(offset -> !offset.equals(BlockPos.f_121853_)).toList();
    }

    public static Vec3 exit(int slot, Direction facing) {
        // slot indexes the JSON exits array; a slot beyond its size makes JsonArray.get throw.
        return rotate(vector(DATA.getAsJsonArray("exits").get(slot).getAsJsonArray()), facing);
    }

    public static Vec3 direction(Direction facing) {
        return rotate(DIRECTION, facing);
    }

    public static float pitchDegrees() {
        // The pitch is the asin of DIRECTION's f_82480_ component, in degrees; a value of 0.5
        // gives 30 degrees.
        return (float) Math.toDegrees(Math.asin(DIRECTION.f_82480_));
    }

    private static Vec3 rotate(Vec3 value, Direction facing) {
        // SOUTH and any non-horizontal facing return the vector unchanged, and NORTH negates
        // f_82479_ and f_82481_. EAST and WEST swap those two with one sign flipped, keeping
        // f_82480_; for EAST, (1,0,0) becomes (0,0,-1).
        return switch (facing) {
            case NORTH -> new Vec3(-value.f_82479_, value.f_82480_, -value.f_82481_);
            case EAST -> new Vec3(value.f_82481_, value.f_82480_, -value.f_82479_);
            case WEST -> new Vec3(-value.f_82481_, value.f_82480_, value.f_82479_);
            default -> value;
        };
    }

    private static Vec3 vector(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    private static JsonObject loadGeometry() {
        try (InputStream stream = Mim104LauncherGeometry.class.getResourceAsStream("/data/missiles/mim104_geometry.json")) {
            // getResourceAsStream returns null for a missing resource, which is turned into
            // IllegalStateException here.
            if (stream == null) throw new IllegalStateException("Missing MIM-104 launcher geometry");
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to load MIM-104 launcher geometry", exception);
        }
    }

    private static Map<Direction, Map<BlockPos, VoxelShape>> createShapes() {
        Map<Direction, Map<BlockPos, VoxelShape>> result = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            Map<BlockPos, VoxelShape> shapes = new HashMap<>();
            for (JsonElement element : DATA.getAsJsonArray("boxes")) {
                JsonArray box = element.getAsJsonArray();
                // JSON boxes use four units per block and are centred horizontally by subtracting
                // 0.5 before rotation, then shifted back by 0.5 below. For SOUTH, box
                // [4,0,0,8,4,4] gives corners (0.5,0,-0.5) and (1.5,1,0.5).
                Vec3 first = rotate(new Vec3(box.get(0).getAsDouble() / 4.0 - 0.5, box.get(1).getAsDouble() / 4.0, box.get(2).getAsDouble() / 4.0 - 0.5), facing);
                Vec3 second = rotate(new Vec3(box.get(3).getAsDouble() / 4.0 - 0.5, box.get(4).getAsDouble() / 4.0, box.get(5).getAsDouble() / 4.0 - 0.5), facing);
                // Min and max are taken per axis because rotation can swap which corner is
                // smaller; in the example minX becomes 1.0 and minZ 0.
                double minX = Math.min(first.f_82479_, second.f_82479_) + 0.5;
                double minY = Math.min(first.f_82480_, second.f_82480_);
                double minZ = Math.min(first.f_82481_, second.f_82481_) + 0.5;
                // The owning cell is the floor of the minimum corner plus 1.0e-6, so a rotated
                // 0.9999999 lands in cell 1, not 0; the example gets offset (1,0,0).
                BlockPos offset = new BlockPos((int) Math.floor(minX + 1.0e-6), (int) Math.floor(minY + 1.0e-6), (int) Math.floor(minZ + 1.0e-6));
                // The box is stored relative to its cell, 0 to 1 on each axis in the example. A
                // box wider than one cell keeps its full extent in the cell of its minimum corner.
                VoxelShape shape = Shapes.m_83048_(minX - offset.m_123341_(), minY - offset.m_123342_(), minZ - offset.m_123343_(), Math.max(first.f_82479_, second.f_82479_) + 0.5 - offset.m_123341_(), Math.max(first.f_82480_, second.f_82480_) - offset.m_123342_(), Math.max(first.f_82481_, second.f_82481_) + 0.5 - offset.m_123343_());
                // Boxes that share a cell are combined with Shapes.m_83110_.
                shapes.merge(offset, shape, Shapes::m_83110_);
            }
            // m_83296_ runs once per cell, only after every box has been merged.
            shapes.replaceAll((position, existing) -> existing.m_83296_());
            result.put(facing, Map.copyOf(shapes));
        }
        // Both map levels are made with Map.copyOf, so the stored maps cannot be modified.
        return Map.copyOf(result);
    }
}
