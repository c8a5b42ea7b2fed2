// Stand-in for Minecraft 1.20.1, the host: DustParticleOptions, only what the mod uses.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
}
