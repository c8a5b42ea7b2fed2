// Stand-in for Minecraft 1.20.1, the host: TextureAtlas, only what the mod uses.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
