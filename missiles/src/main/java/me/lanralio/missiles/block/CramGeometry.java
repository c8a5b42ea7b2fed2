/*
 * Loads the turret's model data from a bundled JSON resource and turns it into pivots, aim vectors
 * and per-block collision shapes. Yaw turns points about the vertical axis and pitch about the x
 * axis, each around its own pivot. shapes() applies these to every model box by group, then cuts
 * the results into block-sized pieces with addBox. The JSON is parsed once when the class
 * initializes, and a missing or unreadable resource makes that initialization fail.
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
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CramGeometry {
  /**
   * Must be declared before the pivots, because static fields initialize in textual order and the
   * pivot lines read from it.
   */
  private static final JsonObject DATA = load();
  public static final Vec3 YAW_PIVOT = vector(DATA.getAsJsonArray("yawPivot"));
  public static final Vec3 PITCH_PIVOT = vector(DATA.getAsJsonArray("pitchPivot"));
  public static final Vec3 MUZZLE = vector(DATA.getAsJsonArray("muzzle"));

  private CramGeometry() {}

  private static JsonObject load() {
    try (InputStream input = CramGeometry.class
        .getResourceAsStream("/data/missiles/cram_geometry.json")) {
      // A null stream means the resource is not on the classpath; throwing here fails class
      // initialization instead of leaving DATA null.
      if (input == null) throw new IllegalStateException("Missing C-RAM model geometry");
      return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (IOException exception) {
      throw new IllegalStateException("Unable to load C-RAM model geometry", exception);
    }
  }

  private static Vec3 vector(JsonArray value) {
    // Expects an array of at least three numbers, read as x, y, z.
    return new Vec3(value.get(0).getAsDouble(), value.get(1).getAsDouble(), value.get(2).getAsDouble());
  }

  public static Vec3 rotateYaw(Vec3 value, float degrees) {
    // Rotates about the y axis and keeps y: at 90 degrees, (1, 0, 0) becomes (0, 0, -1) and (0, 0,
    // 1) becomes (1, 0, 0).
    double radians = Math.toRadians(degrees);
    return new Vec3(value.f_82479_ * Math.cos(radians) + value.f_82481_ * Math.sin(radians), value.f_82480_,
        -value.f_82479_ * Math.sin(radians) + value.f_82481_ * Math.cos(radians));
  }

  public static Vec3 transform(Vec3 point, float yaw, float pitch) {
    // Pitch is applied first, about the x axis around PITCH_PIVOT, and the result is then yawed
    // around YAW_PIVOT, so the pitched part turns with the yaw; at pitch 90 an offset of (0, 0, 1)
    // from the pitch pivot becomes (0, 1, 0).
    Vec3 value = point.m_82546_(PITCH_PIVOT);
    double radians = Math.toRadians(pitch);
    value = new Vec3(value.f_82479_, value.f_82480_ * Math.cos(radians) + value.f_82481_ * Math.sin(radians),
        -value.f_82480_ * Math.sin(radians) + value.f_82481_ * Math.cos(radians)).m_82549_(PITCH_PIVOT)
        .m_82546_(YAW_PIVOT);
    return rotateYaw(value, yaw).m_82549_(YAW_PIVOT);
  }

  public static Vec3 direction(float yaw, float pitch) {
    // Unit aim vector in the same convention: yaw 0 and pitch 0 give (0, 0, 1), and pitch 90
    // points straight up.
    double radians = Math.toRadians(pitch);
    return rotateYaw(new Vec3(0, Math.sin(radians), Math.cos(radians)), yaw);
  }

  public static Map<BlockPos, VoxelShape> shapes(Direction facing, float yaw, float pitch) {
    Map<BlockPos, VoxelShape> result = new HashMap<>();
    // Box groups are keyed by name: "base" is turned only by the facing, "yaw" only by the turret
    // yaw around YAW_PIVOT, and every other group by both pitch and yaw.
    for (Map.Entry<String, JsonElement> group : DATA.getAsJsonObject("boxes").entrySet()) {
      for (JsonElement element : group.getValue().getAsJsonArray()) {
        JsonArray box = element.getAsJsonArray();
        Vec3 low = vector(box.get(0).getAsJsonArray());
        Vec3 high = vector(box.get(1).getAsJsonArray());
        Vec3 minimum = new Vec3(Double.POSITIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        Vec3 maximum = new Vec3(Double.NEGATIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        // The three low bits of the counter pick low or high on each axis, giving all eight
        // corners; each transformed corner widens an axis-aligned bound, since a rotated box is no
        // longer aligned, so a unit square turned 45 degrees grows to about 1.414 wide.
        for (int bits = 0; bits < 8; bits++) {
          Vec3 point = new Vec3(
              (bits & 1) == 0 ? low.f_82479_ : high.f_82479_,
              (bits & 2) == 0 ? low.f_82480_ : high.f_82480_,
              (bits & 4) == 0 ? low.f_82481_ : high.f_82481_
          );
          point = switch (group.getKey()) {
            case "base" -> rotateYaw(point, -facing.m_122435_());
            case "yaw" -> rotateYaw(point.m_82546_(YAW_PIVOT), yaw).m_82549_(YAW_PIVOT);
            default -> transform(point, yaw, pitch);
          };
          // Moves from coordinates centred on the block to block-local ones whose origin is the
          // block's corner.
          point = point.m_82520_(0.5, 0.0, 0.5);
          minimum = new Vec3(Math.min(minimum.f_82479_, point.f_82479_), Math.min(minimum.f_82480_, point.f_82480_),
              Math.min(minimum.f_82481_, point.f_82481_));
          maximum = new Vec3(Math.max(maximum.f_82479_, point.f_82479_), Math.max(maximum.f_82480_, point.f_82480_),
              Math.max(maximum.f_82481_, point.f_82481_));
        }
        addBox(result, minimum, maximum);
      }
    }
    // Each cell's merged union is simplified once every box is in, and the returned map cannot be
    // modified.
    result.replaceAll((position, shape) -> shape.m_83296_());
    return Map.copyOf(result);
  }

  // Splits the box into per-block shapes, snapped outward to 1/16 of a block.
  public static void addBox(Map<BlockPos, VoxelShape> result, Vec3 low, Vec3 high) {
    // The small epsilon keeps an edge lying exactly on a block boundary from claiming the next
    // block: for x from 0.3 to 1.2, cell 0 gets 0.25 to 1 and cell 1 gets 0 to 0.25, while a high
    // of exactly 1.0 stops at cell 0.
    for (int x = (int) Math.floor(low.f_82479_); x <= Math.floor(high.f_82479_ - 1.0E-7); x++)
      for (int y = (int) Math.floor(low.f_82480_); y <= Math.floor(high.f_82480_ - 1.0E-7); y++)
        for (int z = (int) Math.floor(low.f_82481_); z <= Math.floor(high.f_82481_ - 1.0E-7); z++) {
          VoxelShape shape = Shapes.m_83048_(
              lower(low.f_82479_ - x), lower(low.f_82480_ - y), lower(low.f_82481_ - z),
              upper(high.f_82479_ - x), upper(high.f_82480_ - y), upper(high.f_82481_ - z)
          );
          // Boxes that land in the same cell are joined as a union.
          result.merge(new BlockPos(x, y, z), shape,
              (first, second) -> Shapes.m_83148_(first, second, BooleanOp.f_82695_));
        }
  }

  private static double lower(double value) {
    // Rounds down to the sixteenth and clamps at 0, so the piece only grows and never leaves its
    // cell.
    return Math.max(0.0, Math.floor(value * 16.0) / 16.0);
  }

  private static double upper(double value) {
    // Rounds up to the sixteenth and clamps at 1.
    return Math.min(1.0, Math.ceil(value * 16.0) / 16.0);
  }
}
