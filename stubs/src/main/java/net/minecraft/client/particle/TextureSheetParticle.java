// Stand-in for Minecraft 1.20.1, the host: TextureSheetParticle, only what the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A camera-facing quad particle drawn with one sprite of a sprite set. */
public abstract class TextureSheetParticle extends Particle {
  protected TextureAtlasSprite f_108321_;
  /**
   * Fixed here; the game's starting size is random.
   */
  protected float f_107663_ = 0.1F;

  protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
    super(level, x, y, z);
  }

  public float m_5902_(float partialTick) { return f_107663_; }

  @Override
  public Particle m_6569_(float scale) {
    f_107663_ *= scale;
    return super.m_6569_(scale);
  }

  protected void m_108337_(TextureAtlasSprite sprite) { f_108321_ = sprite; }

  public void m_108339_(SpriteSet sprites) {
    if (!f_107220_) m_108337_(sprites.m_5819_(f_107224_, f_107225_));
  }

  public TextureAtlasSprite sprite() { return f_108321_; }
}
