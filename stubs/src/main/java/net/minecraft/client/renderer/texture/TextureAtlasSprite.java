// Stand-in for Minecraft 1.20.1, the host: TextureAtlasSprite, only what the mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
  public final ResourceLocation name;

  public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

  /**
   * These are fixed to the full 0..1 square; a Minecraft sprite gives its own region within the
   * atlas.
   */
  public float m_118409_() { return 0.0F; }
  public float m_118410_() { return 1.0F; }
  public float m_118411_() { return 0.0F; }
  public float m_118412_() { return 1.0F; }

  @Override public String toString() { return String.valueOf(name); }
}
