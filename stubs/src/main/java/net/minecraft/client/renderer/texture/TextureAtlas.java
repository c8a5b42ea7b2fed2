// Stand-in for Minecraft 1.20.1, the host: TextureAtlas, only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** An atlas hands out one sprite per texture name, each covering the whole 0..1 square. */
public class TextureAtlas implements Function<ResourceLocation, TextureAtlasSprite> {
  public static final ResourceLocation f_118259_ = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

  private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

  @Override
  public TextureAtlasSprite apply(ResourceLocation name) {
    // Any name gets a sprite here; Minecraft gives the missing-texture sprite for a name it did
    // not load.
    return sprites.computeIfAbsent(name, TextureAtlasSprite::new);
  }
}
