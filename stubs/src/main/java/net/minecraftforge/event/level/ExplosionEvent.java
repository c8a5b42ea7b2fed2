// Stand-in for Forge 47, the mod loader host: ExplosionEvent, only what the mod uses.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
  private final Level level;
  private final Explosion explosion;

  public ExplosionEvent(Level level, Explosion explosion) {
    this.level = level;
    this.explosion = explosion;
  }

  public Level getLevel() { return level; }
  public Explosion getExplosion() { return explosion; }

  /** Posted once the explosion knows what it hits, before it breaks and hurts anything. */
  public static class Detonate extends ExplosionEvent {
    /**
     * Stored but never exposed, unlike Forge's Detonate, which offers getAffectedEntities.
     */
    private final List<Entity> entities;

    public Detonate(Level level, Explosion explosion, List<Entity> entities) {
      super(level, explosion);
      this.entities = entities;
    }

    public List<BlockPos> getAffectedBlocks() { return getExplosion().m_46081_(); }
  }
}
