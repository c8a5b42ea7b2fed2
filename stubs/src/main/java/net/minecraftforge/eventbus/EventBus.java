// Stand-in for Forge 47, the mod loader host: EventBus, the plain bus behind IEventBus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
  /** type is null for a lambda whose event type is unknown. */
  private record Listener(Class<?> type, Consumer<Event> call) {}

  private final List<Listener> listeners = new ArrayList<>();

  @Override
  public <T extends Event> void addListener(Consumer<T> listener) {
    // Forge finds the lambda's event type up front; this stub offers every event and skips
    // listeners whose cast fails.
    add(null, listener);
  }

  @Override
  public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
    add(type, listener);
  }

  @SuppressWarnings("unchecked")
  private void add(Class<?> type, Consumer<?> listener) {
    listeners.add(new Listener(type, (Consumer<Event>) listener));
  }

  @Override
  public void register(Object target) {
    boolean statics = target instanceof Class<?>;
    Class<?> owner = statics ? (Class<?>) target : target.getClass();
    int found = 0;
    for (Method m : owner.getDeclaredMethods()) {
      if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
      if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
        throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
      m.setAccessible(true);
      Object receiver = statics ? null : target;
      add(m.getParameterTypes()[0], (Event e) -> invoke(m, receiver, e));
      found++;
    }
    // As the host's bus does, a registration with nothing to listen to is refused.
    if (found == 0) throw new IllegalArgumentException(owner.getName() + " has no @SubscribeEvent methods, but register was called anyway");
  }

  private static void invoke(Method m, Object receiver, Event e) {
    try {
      m.invoke(receiver, e);
    } catch (InvocationTargetException ex) {
      if (ex.getCause() instanceof RuntimeException r) throw r;
      if (ex.getCause() instanceof Error err) throw err;
      throw new RuntimeException(ex.getCause());
    } catch (IllegalAccessException ex) {
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public boolean post(Event event) {
    for (Listener l : List.copyOf(listeners)) {
      // Stops at once, unlike Forge, which still calls listeners that receive cancelled events.
      if (event.isCanceled()) break;
      if (l.type != null) {
        if (l.type.isInstance(event)) l.call.accept(event);
        continue;
      }
      try {
        l.call.accept(event);
      } catch (ClassCastException ex) {
        // A lambda of another event type fails its cast before running its body; the (hidden)
        // lambda frame leaves this method on top of the trace. Anything deeper is a real failure.
        StackTraceElement[] trace = ex.getStackTrace();
        boolean mismatch = trace.length > 0 && (trace[0].getClassName().equals(EventBus.class.getName())
            || trace[0].getClassName().contains("$$Lambda"));
        if (!mismatch) throw ex;
      }
    }
    return event.isCanceled();
  }
}
