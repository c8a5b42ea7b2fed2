// Stand-in for Minecraft 1.20.1, the host: Explosion, only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One explosion: its power (radius), the blocks it breaks and the entities in its reach. A plain
 * model: a block at distance d breaks when (resistance + 0.3) * 0.3 is below radius - d.
 */
public class Explosion {
  public final Level level;
  public final Entity source;
  public final double x, y, z;
  public final float radius;
  public final boolean fire;
  public final Level.ExplosionInteraction interaction;
  private final List<BlockPos> toBlow = new ArrayList<>();
  private final List<Entity> hitEntities = new ArrayList<>();

  public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
      Level.ExplosionInteraction interaction) {
    this.level = level;
    this.source = source;
    this.x = x;
    this.y = y;
    this.z = z;
    this.radius = radius;
    this.fire = fire;
    this.interaction = interaction;
  }

  /** explode: collects the blocks and entities in reach. */
  public void m_46061_() {
    int r = (int) Math.ceil(radius);
    if (interaction != Level.ExplosionInteraction.NONE) {
      for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
        BlockPos pos = BlockPos.m_274561_(x + dx, y + dy, z + dz);
        double distance = Math.sqrt(Math.pow(pos.m_123341_() + 0.5 - x, 2) + Math.pow(pos.m_123342_() + 0.5 - y, 2)
            + Math.pow(pos.m_123343_() + 0.5 - z, 2));
        BlockState state = level.m_8055_(pos);
        if (distance > radius || state.m_60795_()) continue;
        float resistance = state.m_60734_().m_7325_();
        if ((resistance + 0.3F) * 0.3F < radius - distance && !toBlow.contains(pos)) toBlow.add(pos);
      }
    }
    double reach = radius * 2.0;
    AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
    for (Entity entity : level.m_6249_(source, box, entity -> true)) {
      // Entities are only collected here; vanilla explode also damages them and pushes them away.
      if (entity.m_20275_(x, y, z) <= reach * reach) hitEntities.add(entity);
    }
  }

  /** finalizeExplosion: breaks the collected blocks. */
  public void m_46075_(boolean spawnParticles) {
    // No drops, fire or particles here; vanilla finalizeExplosion also drops loot, may light fire
    // when fire is set, and shows particles.
    for (BlockPos pos : toBlow) level.m_46953_(pos, false, source);
  }

  /** getToBlow: the blocks this explosion breaks (an event may change the list). */
  public List<BlockPos> m_46081_() { return toBlow; }

  /** The entities in reach (twice the radius). */
  public List<Entity> affectedEntities() { return hitEntities; }

  /** getDirectSourceEntity */
  public Entity m_253049_() { return source; }

  /** Forge: getPosition */
  public Vec3 getPosition() { return new Vec3(x, y, z); }

  @Override public String toString() {
    return String.format("Explosion[%.1f, %.1f, %.1f power %.1f, %d blocks, source %s]", x, y, z, radius, toBlow.size(),
        source == null ? "none" : source.getClass().getSimpleName());
  }
}
