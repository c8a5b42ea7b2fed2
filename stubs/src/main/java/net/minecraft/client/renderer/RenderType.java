// Stand-in for Minecraft 1.20.1, the host: RenderType, only what the mod uses.
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
  public static class CompositeState {}
}
