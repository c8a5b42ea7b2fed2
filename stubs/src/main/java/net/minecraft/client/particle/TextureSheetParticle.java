// Stand-in for Minecraft 1.20.1, the host: TextureSheetParticle, only what the mod uses.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends net.minecraft.client.particle.Particle {
}
