// Stand-in for Minecraft 1.20.1, the host: ItemCooldowns, only what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns of a player, counted in that player's ticks. */
public class ItemCooldowns {
  private final Map<Item, Integer> endTicks = new HashMap<>();
  private int tick;

  /** isOnCooldown */
  public boolean m_41519_(Item item) { return endTicks.getOrDefault(item, 0) > tick; }

  /** addCooldown */
  public void m_41524_(Item item, int ticks) { endTicks.put(item, tick + ticks); }


  /** tick: advances the clock and drops expired entries. */
  public void m_41518_() {
    tick++;
    endTicks.values().removeIf(end -> end <= tick);
  }
}
