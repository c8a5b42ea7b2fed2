// Stand-in for Minecraft 1.20.1, the host: TextureAtlasSprite, only what the mod uses.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
