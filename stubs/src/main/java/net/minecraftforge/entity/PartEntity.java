// Stand-in for Forge 47, the mod loader host: PartEntity, only what the mod uses.
package net.minecraftforge.entity;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

/** One hitbox of a multipart entity; it lives only inside its parent, never in the level. */
public abstract class PartEntity<T extends Entity> extends Entity {
  private final T parent;

  public PartEntity(T parent) {
    super(parent.m_6095_(), parent.m_9236_());
    this.parent = parent;
  }

  public T getParent() { return parent; }

  public Packet<ClientGamePacketListener> m_5654_() {
    throw new UnsupportedOperationException("A part entity is never spawned on its own");
  }
}
