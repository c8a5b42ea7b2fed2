// Stand-in for Minecraft 1.20.1, the host: RenderStateShard, only what the mod uses.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
  public static class TextureStateShard extends RenderStateShard {}
}
