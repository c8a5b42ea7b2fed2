// Stand-in for Minecraft 1.20.1, the host: DustParticleOptions, only what the mod uses.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
  private final Vector3f color;
  private final float scale;

  public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = scale; }

  @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.DUST; }
  @Override public String toString() { return "dust" + color + " x" + scale; }
}
