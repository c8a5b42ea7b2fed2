// Stand-in for Minecraft 1.20.1, the host: BlockGetter, only what the mod uses.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Clip here tests only the block shape that ClipContext gives and ignores its fluid mode, unlike
 * Minecraft, whose clip also tests fluid shapes and lets a block's interaction shape decide the
 * hit face when it is nearer.
 */
public interface BlockGetter {
  /** getBlockEntity */
  BlockEntity m_7702_(BlockPos pos);

  /** getBlockState */
  BlockState m_8055_(BlockPos pos);

  /**
   * clip: walks the block cells the segment passes, in order, and stops at the first cell whose
   * shape (ClipContext.m_45694_) the segment enters; a miss ends at the segment's end.
   */
  default BlockHitResult m_45547_(ClipContext context) {
    Vec3 from = context.m_45702_();
    Vec3 to = context.m_45693_();
    double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
    int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
    int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
    double deltaX = dx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx);
    double deltaY = dy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy);
    double deltaZ = dz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
    double nextX = dx == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
    double nextY = dy == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
    double nextZ = dz == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
    while (true) {
      BlockPos pos = new BlockPos(x, y, z);
      BlockHitResult hit = ClipHelper.clipCell(this, context, pos, from, to);
      if (hit != null) return hit;
      if (nextX > 1 && nextY > 1 && nextZ > 1) break;
      if (nextX <= nextY && nextX <= nextZ) { x += stepX; nextX += deltaX; }
      else if (nextY <= nextZ) { y += stepY; nextY += deltaY; }
      else { z += stepZ; nextZ += deltaZ; }
    }
    return BlockHitResult.m_82426_(to, ClipHelper.facing(-dx, -dy, -dz), BlockPos.m_274446_(to));
  }

  /** The steps of clip. */
  final class ClipHelper {
    private ClipHelper() {}

    static BlockHitResult clipCell(BlockGetter level, ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
      BlockState state = level.m_8055_(pos);
      if (state.m_60795_()) return null;
      VoxelShape shape = context.m_45694_(state, level, pos);
      if (shape.m_83281_()) return null;
      Vec3 best = null;
      AABB bestBox = null;
      for (AABB local : shape.m_83299_()) {
        AABB box = new AABB(local.f_82288_ + pos.m_123341_(), local.f_82289_ + pos.m_123342_(), local.f_82290_ + pos.m_123343_(),
            local.f_82291_ + pos.m_123341_(), local.f_82292_ + pos.m_123342_(), local.f_82293_ + pos.m_123343_());
        Optional<Vec3> point = box.m_82371_(from, to);
        if (point.isPresent() && (best == null || point.get().m_82557_(from) < best.m_82557_(from))) {
          best = point.get();
          bestBox = box;
        }
      }
      if (best == null) return null;
      return new BlockHitResult(best, face(bestBox, best, to.m_82546_(from)), pos, false);
    }

    /** The face of the box the point lies on that the ray enters through. */
    static Direction face(AABB box, Vec3 point, Vec3 ray) {
      double e = 1.0E-6;
      if (ray.f_82479_ > 0 && Math.abs(point.f_82479_ - box.f_82288_) < e) return Direction.WEST;
      if (ray.f_82479_ < 0 && Math.abs(point.f_82479_ - box.f_82291_) < e) return Direction.EAST;
      if (ray.f_82480_ > 0 && Math.abs(point.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
      if (ray.f_82480_ < 0 && Math.abs(point.f_82480_ - box.f_82292_) < e) return Direction.UP;
      if (ray.f_82481_ > 0 && Math.abs(point.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
      if (ray.f_82481_ < 0 && Math.abs(point.f_82481_ - box.f_82293_) < e) return Direction.SOUTH;
      return facing(-ray.f_82479_, -ray.f_82480_, -ray.f_82481_);
    }

    /** The direction closest to the vector. */
    static Direction facing(double x, double y, double z) {
      double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
      if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
      if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
      return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
  }
}
