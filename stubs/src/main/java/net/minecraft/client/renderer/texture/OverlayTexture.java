// Stand-in for Minecraft 1.20.1, the host: OverlayTexture, only what the mod uses.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
  /** Packed overlay coordinates meaning "no hurt or flash tint". */
  public static final int f_118083_ = 10 << 16;
}
