// Stand-in for Minecraft 1.20.1, the host: SpriteSet, only what the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
  /** The sprite for this point of a particle's life, first to last. */
  TextureAtlasSprite m_5819_(int age, int lifetime);
}
