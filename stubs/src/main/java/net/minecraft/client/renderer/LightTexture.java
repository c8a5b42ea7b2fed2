// Stand-in for Minecraft 1.20.1, the host: LightTexture, only what the mod uses.
package net.minecraft.client.renderer;

public class LightTexture {
}
