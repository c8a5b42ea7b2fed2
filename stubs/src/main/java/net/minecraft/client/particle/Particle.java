// Stand-in for Minecraft 1.20.1, the host: Particle, only what the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** A client-side particle: position, velocity, colour, age and lifetime; removed when old. */
public abstract class Particle {
  protected final ClientLevel f_107208_;
  protected double f_107209_, f_107210_, f_107211_;
  protected double f_107212_, f_107213_, f_107214_;
  protected double f_107215_, f_107216_, f_107217_;
  /** Collision with blocks is not simulated; particles move freely either way. */
  protected boolean f_107219_ = true;
  protected boolean f_107220_;
  protected int f_107224_;
  protected int f_107225_ = 20;
  protected float f_107226_;
  protected float f_172258_ = 0.98F;
  protected final RandomSource f_107223_ = RandomSource.m_216327_();
  protected float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F, f_107230_ = 1.0F;
  protected float f_107231_, f_107204_;

  protected Particle(ClientLevel level, double x, double y, double z) {
    this.f_107208_ = level;
    this.f_107209_ = this.f_107212_ = x;
    this.f_107210_ = this.f_107213_ = y;
    this.f_107211_ = this.f_107214_ = z;
  }

  public void m_5989_() {
    f_107209_ = f_107212_;
    f_107210_ = f_107213_;
    f_107211_ = f_107214_;
    if (f_107224_++ >= f_107225_) {
      m_107274_();
      return;
    }
    f_107216_ -= 0.04D * f_107226_;
    // Motion also never drops by 0.7 on the ground, as the real tick does.
    f_107212_ += f_107215_;
    f_107213_ += f_107216_;
    f_107214_ += f_107217_;
    f_107215_ *= f_172258_;
    f_107216_ *= f_172258_;
    f_107217_ *= f_172258_;
  }

  public Particle m_6569_(float scale) { return this; }

  public void m_107257_(int lifetime) { f_107225_ = lifetime; }

  public void m_107253_(float red, float green, float blue) {
    f_107227_ = red;
    f_107228_ = green;
    f_107229_ = blue;
  }

  public void m_107274_() { f_107220_ = true; }

  public boolean m_107276_() { return !f_107220_; }

  protected int m_6355_(float partialTick) {
    // The real method gives 0 when the chunk at the position is not loaded; this stub skips that
    // check.
    return LevelRenderer.m_109541_(f_107208_, BlockPos.m_274561_(f_107212_, f_107213_, f_107214_));
  }

  public abstract ParticleRenderType m_7556_();

  public double x() { return f_107212_; }
  public double y() { return f_107213_; }
  public double z() { return f_107214_; }
  public int age() { return f_107224_; }
  public float alpha() { return f_107230_; }
}
