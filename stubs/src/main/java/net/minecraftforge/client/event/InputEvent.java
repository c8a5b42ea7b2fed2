// Stand-in for Forge 47, the mod loader host: InputEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class InputEvent extends net.minecraftforge.eventbus.api.Event {
  public static class MouseButton extends InputEvent {}
}
