// Stand-in for Minecraft 1.20.1, the host: ParticleType, only what the mod uses.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
