// Stand-in for Minecraft 1.20.1, the host: LightTexture, only what the mod uses.
package net.minecraft.client.renderer;

/** Packed light: block light in bits 4..7, sky light in bits 20..23. */
public class LightTexture {
  public static final int f_173040_ = m_109885_(15, 15);

  public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }
  public static int m_109883_(int packed) { return (packed >>> 4) & 15; }
  public static int m_109894_(int packed) { return (packed >>> 20) & 15; }
}
