// Stand-in for Minecraft 1.20.1, the host: DamageSource, only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** What hurt an entity: a type name, the entity that struck (direct) and the one behind it (causing). */
public class DamageSource {
  private final String type;
  private final Entity direct;
  private final Entity causing;

  /**
   * A plain type name; Minecraft takes a DamageType holder.
   */
  public DamageSource(String type, Entity direct, Entity causing) {
    this.type = type;
    this.direct = direct;
    this.causing = causing;
  }

  public DamageSource(String type) { this(type, null, null); }

  public static DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
  public static DamageSource explosion(Entity source) { return new DamageSource("explosion", source, source); }

  public String type() { return type; }


  /** getDirectEntity: the entity that actually struck. */
  public Entity m_7640_() { return direct; }

  @Override public String toString() { return "DamageSource[" + type + "]"; }
}
