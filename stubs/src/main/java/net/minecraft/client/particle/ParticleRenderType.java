// Stand-in for Minecraft 1.20.1, the host: ParticleRenderType, only what the mod uses.
package net.minecraft.client.particle;

public interface ParticleRenderType {
}
