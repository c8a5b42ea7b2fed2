// Stand-in for Forge 47, the mod loader host: RenderGuiEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RenderGuiEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Post extends RenderGuiEvent {}
}
