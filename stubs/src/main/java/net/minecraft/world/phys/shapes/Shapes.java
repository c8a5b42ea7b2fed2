// Stand-in for Minecraft 1.20.1, the host: Shapes, only what the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class Shapes {
  private static final VoxelShape EMPTY = new VoxelShape(List.of());
  private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

  public static VoxelShape m_83040_() { return EMPTY; } // empty
  public static VoxelShape m_83144_() { return BLOCK; } // block
  public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) { // box
    return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
  }
  public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); } // create
  /**
   * Unlike Minecraft, which merges the union into one shape, this only lists both shapes' boxes,
   * duplicates kept.
   */
  public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return m_83148_(a, b, BooleanOp.f_82695_); } // or

  /** join: union for OR-like ops, pairwise intersections for AND-like ops. */
  public static VoxelShape m_83148_(VoxelShape a, VoxelShape b, BooleanOp op) {
    List<AABB> out = new ArrayList<>();
    if (op.m_82701_(true, false) && op.m_82701_(false, true)) {
      out.addAll(a.m_83299_());
      out.addAll(b.m_83299_());
    } else if (op.m_82701_(true, true) && !op.m_82701_(true, false) && !op.m_82701_(false, true)) {
      for (AABB x : a.m_83299_())
        for (AABB y : b.m_83299_()) if (x.m_82381_(y)) out.add(x.m_82323_(y));
    } else if (op.m_82701_(true, false)) {
      out.addAll(a.m_83299_()); // only-first style ops keep the first shape (the stand-in does not cut boxes)
    } else if (op.m_82701_(false, true)) {
      out.addAll(b.m_83299_());
    }
    return new VoxelShape(out);
  }

  /** collide: the part of `desired` along axis that the box can move through the given shapes. */
  public static double m_193135_(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double desired) {
    for (VoxelShape s : shapes) desired = s.m_83259_(axis, moving, desired);
    return desired;
  }
}
