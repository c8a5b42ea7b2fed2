// Stand-in for Forge 47, the mod loader host: ViewportEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class ViewportEvent extends net.minecraftforge.eventbus.api.Event {
  public static class ComputeCameraAngles extends ViewportEvent {}
  public static class ComputeFov extends ViewportEvent {}
}
