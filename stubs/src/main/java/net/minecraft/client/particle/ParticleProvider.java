// Stand-in for Minecraft 1.20.1, the host: ParticleProvider, only what the mod uses.
package net.minecraft.client.particle;

public interface ParticleProvider<T extends net.minecraft.core.particles.ParticleOptions> {
}
