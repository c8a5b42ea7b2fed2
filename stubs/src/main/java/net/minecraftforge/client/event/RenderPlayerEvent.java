// Stand-in for Forge 47, the mod loader host: RenderPlayerEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RenderPlayerEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Pre extends RenderPlayerEvent {}
}
