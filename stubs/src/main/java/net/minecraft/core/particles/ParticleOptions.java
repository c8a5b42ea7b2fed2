// Stand-in for Minecraft 1.20.1, the host: ParticleOptions, only what the mod uses.
package net.minecraft.core.particles;

public interface ParticleOptions {
  ParticleType<?> m_6012_(); // getType
}
