// Stand-in for Minecraft 1.20.1, the host: ProjectileUtil, only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
  private ProjectileUtil() {}

  /**
   * getHitResultOnMoveVector: what the entity meets on this tick's move (position to position +
   * motion): the first block along the ray, unless an entity matching the filter (inflated by 0.3)
   * is hit before it. A miss is the block result of type MISS.
   */
  public static HitResult m_278158_(Entity mover, Predicate<Entity> filter) {
    Level level = mover.m_9236_();
    Vec3 from = mover.m_20182_();
    Vec3 to = from.m_82549_(mover.m_20184_());
    HitResult blockHit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mover));
    if (blockHit.m_6662_() != HitResult.Type.MISS) to = blockHit.m_82450_();
    AABB sweep = mover.m_20191_().m_82369_(mover.m_20184_()).m_82400_(1.0);
    Entity best = null;
    Vec3 bestPoint = null;
    double bestDistance = Double.MAX_VALUE;
    for (Entity other : level.m_6443_(Entity.class, sweep, e -> e != mover && filter.test(e))) {
      Optional<Vec3> point = other.m_20191_().m_82400_(0.3).m_82371_(from, to);
      if (point.isEmpty()) continue;
      double distance = from.m_82557_(point.get());
      if (distance < bestDistance) {
        best = other;
        bestPoint = point.get();
        bestDistance = distance;
      }
    }
    return best != null ? new EntityHitResult(best, bestPoint) : blockHit;
  }
}
