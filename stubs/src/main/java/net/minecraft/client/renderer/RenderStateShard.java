// Stand-in for Minecraft 1.20.1, the host: RenderStateShard, only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of draw state; setup/clear run around a batch (nothing is drawn here). */
public abstract class RenderStateShard {
  protected final String f_110133_;
  private final Runnable setup, clear;

  public RenderStateShard(String name, Runnable setup, Runnable clear) {
    this.f_110133_ = name;
    this.setup = setup;
    this.clear = clear;
  }

  public void m_110185_() { setup.run(); }
  public void m_110188_() { clear.run(); }

  @Override public String toString() { return f_110133_; }

  private static RenderStateShard shard(String name) { return new RenderStateShard(name, () -> {}, () -> {}) {}; }

  protected static final RenderStateShard f_173066_ = shard("rendertype_entity_translucent_shader");
  protected static final RenderStateShard f_285573_ = shard("position_color_shader");
  protected static final RenderStateShard f_110139_ = shard("translucent_transparency");
  protected static final RenderStateShard f_110110_ = shard("no_cull");
  protected static final RenderStateShard f_110152_ = shard("lightmap");
  protected static final RenderStateShard f_110154_ = shard("overlay");
  protected static final RenderStateShard f_110111_ = shard("no_depth_test");
  protected static final RenderStateShard f_110113_ = shard("lequal_depth_test");
  protected static final RenderStateShard f_110115_ = shard("color_write");

  public static class TextureStateShard extends RenderStateShard {
    public final ResourceLocation texture;

    public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
      // Blur and mipmap are ignored here; the game's texture shard applies both when it binds the
      // texture.
      super("texture", () -> {}, () -> {});
      this.texture = texture;
    }
  }

  public static class LayeringStateShard extends RenderStateShard {
    public LayeringStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
  }
}
