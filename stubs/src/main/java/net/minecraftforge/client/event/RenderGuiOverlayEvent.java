// Stand-in for Forge 47, the mod loader host: RenderGuiOverlayEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Pre extends RenderGuiOverlayEvent {}
}
