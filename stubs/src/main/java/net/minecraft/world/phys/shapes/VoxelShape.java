// Stand-in for Minecraft 1.20.1, the host: VoxelShape as a plain union of boxes, only what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
  private final List<AABB> boxes;

  VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

  public List<AABB> m_83299_() { return boxes; } // toAabbs
  public boolean m_83281_() { return boxes.isEmpty(); } // isEmpty
  public VoxelShape m_83296_() { return new VoxelShape(new ArrayList<>(new LinkedHashSet<>(boxes))); } // optimize
  public double m_83288_(Direction.Axis a) { // min
    return boxes.stream().mapToDouble(b -> b.m_82340_(a)).min().orElse(Double.POSITIVE_INFINITY);
  }
  public double m_83297_(Direction.Axis a) { // max
    return boxes.stream().mapToDouble(b -> b.m_82374_(a)).max().orElse(Double.NEGATIVE_INFINITY);
  }
  public AABB m_83215_() { // bounds
    if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
    return boxes.stream().reduce(AABB::m_82367_).get();
  }
  public VoxelShape m_83216_(double x, double y, double z) { // move
    return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList());
  }

  /** clip: the first hit of the segment from..to on this shape placed at pos, or null. */
  public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
    if (boxes.isEmpty()) return null;
    for (AABB b : boxes) {
      if (b.m_82338_(pos).m_82390_(from)) {
        Vec3 back = from.m_82546_(to);
        Direction face = Math.abs(back.f_82479_) >= Math.max(Math.abs(back.f_82480_), Math.abs(back.f_82481_)) ? (back.f_82479_ > 0 ? Direction.EAST : Direction.WEST)
            : Math.abs(back.f_82480_) >= Math.abs(back.f_82481_) ? (back.f_82480_ > 0 ? Direction.UP : Direction.DOWN)
            : back.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
        return new BlockHitResult(from, face, pos, true);
      }
    }
    return AABB.m_82342_(boxes, from, to, pos);
  }

  /** collide: how far of `desired` along axis the box can move before touching this shape. */
  public double m_83259_(Direction.Axis axis, AABB moving, double desired) {
    final double eps = 1.0E-7;
    for (AABB b : boxes) {
      if (Math.abs(desired) < eps) return 0;
      boolean overlaps = true;
      for (Direction.Axis other : Direction.Axis.values())
        if (other != axis && (b.m_82374_(other) <= moving.m_82340_(other) + eps || b.m_82340_(other) >= moving.m_82374_(other) - eps)) overlaps = false;
      if (!overlaps) continue;
      if (desired > 0 && b.m_82340_(axis) >= moving.m_82374_(axis) - eps) desired = Math.min(desired, b.m_82340_(axis) - moving.m_82374_(axis));
      else if (desired < 0 && b.m_82374_(axis) <= moving.m_82340_(axis) + eps) desired = Math.max(desired, b.m_82374_(axis) - moving.m_82340_(axis));
    }
    return desired;
  }

  @Override public boolean equals(Object o) { return o instanceof VoxelShape s && s.boxes.equals(boxes); }
  @Override public int hashCode() { return boxes.hashCode(); }
  @Override public String toString() { return "VoxelShape" + boxes; }
}
