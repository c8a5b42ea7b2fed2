// Stand-in for Minecraft 1.20.1, the host: RenderType, only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A named kind of draw batch; buffers are keyed by it. */
public class RenderType extends RenderStateShard {
  public final VertexFormat format;
  public final VertexFormat.Mode mode;
  /** The texture a factory method was given, or null. */
  public ResourceLocation texture;
  public List<RenderStateShard> states = List.of();

  /**
   * Buffer size and the crumbling and sort flags are not kept here, unlike the game's type.
   */
  public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
    super(name, setup, clear);
    this.format = format;
    this.mode = mode;
  }

  public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode,
      int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
    RenderType type = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
        () -> state.states.forEach(RenderStateShard::m_110185_),
        () -> state.states.forEach(RenderStateShard::m_110188_));
    type.states = state.states;
    return type;
  }

  /**
   * Makes a new type on each call, while the game caches one per texture; buffers here key by name
   * and texture, so counts still merge.
   */
  private static RenderType textured(String name, ResourceLocation texture) {
    RenderType type = new RenderType(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true, () -> {}, () -> {});
    type.texture = texture;
    return type;
  }

  public static RenderType m_110446_(ResourceLocation texture) { return textured("entity_cutout", texture); }
  public static RenderType m_234335_(ResourceLocation texture, boolean outline) { return textured("entity_translucent_emissive", texture); }
  public static RenderType m_234338_(ResourceLocation texture) { return textured("entity_translucent_emissive", texture); }
  public static RenderType m_110502_() { return LIGHTNING; }

  private static final RenderType LIGHTNING = textured("lightning", null);

  public static final class CompositeState {
    final List<RenderStateShard> states;

    private CompositeState(List<RenderStateShard> states) { this.states = states; }

    public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

    public static final class CompositeStateBuilder {
      private final List<RenderStateShard> states = new ArrayList<>();

      private CompositeStateBuilder add(RenderStateShard shard) { states.add(shard); return this; }

      public CompositeStateBuilder m_173292_(RenderStateShard shader) { return add(shader); }
      public CompositeStateBuilder m_173290_(RenderStateShard texture) { return add(texture); }
      public CompositeStateBuilder m_110685_(RenderStateShard transparency) { return add(transparency); }
      public CompositeStateBuilder m_110661_(RenderStateShard cull) { return add(cull); }
      public CompositeStateBuilder m_110671_(RenderStateShard lightmap) { return add(lightmap); }
      public CompositeStateBuilder m_110677_(RenderStateShard overlay) { return add(overlay); }
      public CompositeStateBuilder m_110669_(RenderStateShard layering) { return add(layering); }
      public CompositeStateBuilder m_110663_(RenderStateShard depthTest) { return add(depthTest); }
      public CompositeStateBuilder m_110687_(RenderStateShard writeMask) { return add(writeMask); }
      /**
       * The outline flag is dropped here; the game's composite state keeps it.
       */
      public CompositeState m_110691_(boolean outline) { return new CompositeState(List.copyOf(states)); }
    }
  }
}
