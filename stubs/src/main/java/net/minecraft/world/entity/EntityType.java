// Stand-in for Minecraft 1.20.1, the host: EntityType, only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, category, size and tracking settings, and its name. */
public class EntityType<T extends Entity> {
  @FunctionalInterface
  public interface EntityFactory<T extends Entity> {
    T m_20721_(EntityType<T> type, Level level);
  }

  /** The dropped item stack kind, used by Entity.spawnAtLocation. */
  public static final EntityType<ItemEntity> f_20461_ =
      Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");

  /** The player kind: players are made by the host, never by the factory. */
  public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ =
      Builder.<net.minecraft.world.entity.player.Player>m_20704_((type, level) -> { throw new UnsupportedOperationException("players are made by the host"); },
          MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

  private final EntityFactory<T> factory;
  private final MobCategory category;
  private final float width, height;
  private final int trackingRange, updateInterval;
  private final boolean velocityUpdates, fireImmune;
  private final String name;

  private EntityType(Builder<T> b, String name) {
    this.factory = b.factory;
    this.category = b.category;
    this.width = b.width;
    this.height = b.height;
    this.trackingRange = b.trackingRange;
    this.updateInterval = b.updateInterval;
    this.velocityUpdates = b.velocityUpdates;
    this.fireImmune = b.fireImmune;
    this.name = name;
  }

  /** create: a new entity of this type in the level (not yet added to it). */
  public T m_20615_(Level level) { return factory.m_20721_(this, level); }

  /** getWidth / getHeight / getCategory / clientTrackingRange / updateInterval / fireImmune */
  public float m_20678_() { return width; }
  public float m_20679_() { return height; }

  /** The name given to Builder.build, e.g. "missiles:guided_missile". */
  public String name() { return name; }

  @Override public String toString() { return name; }

  public static class Builder<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private float width = 0.6F, height = 1.8F;
    private int trackingRange = 5, updateInterval = 3;
    private boolean velocityUpdates = true, fireImmune;

    private Builder(EntityFactory<T> factory, MobCategory category) {
      this.factory = factory;
      this.category = category;
    }

    /** of */
    public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
      return new Builder<>(factory, category);
    }

    /** sized / clientTrackingRange / updateInterval / fireImmune */
    public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
    public Builder<T> m_20702_(int chunks) { this.trackingRange = chunks; return this; }
    public Builder<T> m_20717_(int ticks) { this.updateInterval = ticks; return this; }

    /** Forge: whether velocity is sent with position updates. */
    public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { this.velocityUpdates = value; return this; }

    /** build */
    public EntityType<T> m_20712_(String name) { return new EntityType<>(this, name); }
  }
}
