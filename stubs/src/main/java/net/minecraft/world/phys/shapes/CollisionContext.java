// Stand-in for Minecraft 1.20.1, the host: CollisionContext, only what the mod uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
  /** The entity the shape is asked for, or null. */
  Entity entity();

  static CollisionContext m_82749_() { return () -> null; } // empty
  static CollisionContext m_82750_(Entity e) { return () -> e; } // of
}
