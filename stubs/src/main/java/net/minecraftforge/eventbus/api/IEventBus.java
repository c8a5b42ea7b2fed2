// Stand-in for Forge 47, the mod loader host: IEventBus, only what the mod uses.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
  /** The event type of a lambda is erased, so the bus offers each event and skips a listener that rejects its type. */
  <T extends Event> void addListener(Consumer<T> listener);

  /** Host form with the event type given. */
  <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

  /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
  void register(Object target);

  /** Calls the listeners in order; returns true when the event ended cancelled. */
  boolean post(Event event);
}
