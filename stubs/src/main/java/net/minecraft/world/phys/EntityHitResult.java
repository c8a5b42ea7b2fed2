// Stand-in for Minecraft 1.20.1, the host: EntityHitResult, only what the mod and the host use.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
  private final Entity entity;

  public EntityHitResult(Entity entity, Vec3 location) { super(location); this.entity = entity; }
  public EntityHitResult(Entity entity) { this(entity, entity.m_20182_()); }

  @Override public Type m_6662_() { return Type.ENTITY; }
}
