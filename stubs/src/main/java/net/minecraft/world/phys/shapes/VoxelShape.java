// Stand-in for Minecraft 1.20.1, the host: VoxelShape as a plain union of boxes, only what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Keeps the shape as the plain list of boxes it was built from, overlaps included, and optimize
 * only drops exact duplicates, unlike the game's VoxelShape, which stores a voxel grid and can
 * merge touching boxes.
 */
public class VoxelShape {
  private final List<AABB> boxes;

  VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

  public List<AABB> m_83299_() { return boxes; } // toAabbs
  public boolean m_83281_() { return boxes.isEmpty(); } // isEmpty
  public VoxelShape m_83296_() { return new VoxelShape(new ArrayList<>(new LinkedHashSet<>(boxes))); } // optimize
  public double m_83297_(Direction.Axis a) { // max
    return boxes.stream().mapToDouble(b -> b.m_82374_(a)).max().orElse(Double.NEGATIVE_INFINITY);
  }
  public AABB m_83215_() { // bounds
    if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
    return boxes.stream().reduce(AABB::m_82367_).get();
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
