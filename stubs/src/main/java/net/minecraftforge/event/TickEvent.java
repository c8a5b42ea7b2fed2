// Stand-in for Forge 47, the mod loader host: TickEvent, only what the mod uses.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {
  public enum Phase { START, END }

  public final Phase phase;

  public TickEvent(Phase phase) { this.phase = phase; }

  /** Posted before and after each client tick. */
  public static class ClientTickEvent extends TickEvent {
    public ClientTickEvent(Phase phase) { super(phase); }
  }
}
