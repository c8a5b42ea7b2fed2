// Stand-in for Minecraft 1.20.1, the host: MultiBufferSource, only what the mod uses.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
  public static class BufferSource implements MultiBufferSource {}
}
