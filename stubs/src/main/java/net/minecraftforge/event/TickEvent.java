// Stand-in for Forge 47, the mod loader host: TickEvent, only what the mod uses.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {
  public enum Phase { START, END }
  public static class ClientTickEvent extends TickEvent {}
}
