// Stand-in for Forge 47, the mod loader host: RenderLevelStageEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Stage {}
}
