// Stand-in for Forge 47, the mod loader host: MinecraftForge, only what the mod uses.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
  /** The game event bus (ticks, explosions, rendering, input). */
  public static final IEventBus EVENT_BUS = new EventBus();
}
