// Stand-in for Minecraft 1.20.1, the host: WorldBorder, only what the mod uses.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A square border around the centre; nothing may be placed or move outside it. */
public class WorldBorder {
  public double centerX, centerZ;
  public double size = 59999968;

  public double minX() { return centerX - size / 2; }
  public double maxX() { return centerX + size / 2; }
  public double minZ() { return centerZ - size / 2; }
  public double maxZ() { return centerZ + size / 2; }

  /** isWithinBounds(pos) */
  public boolean m_61937_(BlockPos pos) {
    return pos.m_123341_() + 1 > minX() && pos.m_123341_() < maxX() && pos.m_123343_() + 1 > minZ() && pos.m_123343_() < maxZ();
  }

  /** isWithinBounds(box) */
  public boolean m_61935_(AABB box) {
    return box.f_82291_ > minX() && box.f_82288_ < maxX() && box.f_82293_ > minZ() && box.f_82290_ < maxZ();
  }

  /** isInsideCloseToBorder: the entity is inside and the box reaches within a block of the edge. */
  public boolean m_187566_(Entity entity, AABB box) {
    // The host's margin is twice the larger side, and at least 2: a 0.6-wide box gets 1.6 here, 2
    // in the host.
    double margin = Math.max(box.f_82291_ - box.f_82288_, box.f_82293_ - box.f_82290_) + 1;
    double x = entity.m_20185_(), z = entity.m_20189_();
    boolean inside = x > minX() && x < maxX() && z > minZ() && z < maxZ();
    return inside && (x - minX() < margin || maxX() - x < margin || z - minZ() < margin || maxZ() - z < margin);
  }

  /** getCollisionShape: the solid world outside the border (four slabs). */
  public VoxelShape m_61946_() {
    double far = 3.0E7 * 2, low = -2.0E7, high = 2.0E7;
    VoxelShape west = Shapes.m_83048_(-far, low, -far, minX(), high, far);
    VoxelShape east = Shapes.m_83048_(maxX(), low, -far, far, high, far);
    VoxelShape north = Shapes.m_83048_(minX(), low, -far, maxX(), high, minZ());
    VoxelShape south = Shapes.m_83048_(minX(), low, maxZ(), maxX(), high, far);
    return Shapes.m_83148_(Shapes.m_83148_(west, east, BooleanOp.f_82695_), Shapes.m_83148_(north, south, BooleanOp.f_82695_), BooleanOp.f_82695_);
  }
}
