// Stand-in for Minecraft 1.20.1, the host: MultiBufferSource, only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
  VertexConsumer m_6299_(RenderType type);

  /** Counts the vertices ended per render type (its name, then its texture if any) and the batches flushed; drops the data. */
  class BufferSource implements MultiBufferSource {
    public final Map<String, Integer> vertices = new LinkedHashMap<>();
    public int batchesEnded;

    @Override
    public VertexConsumer m_6299_(RenderType type) {
      String key = type.texture == null ? type.toString() : type + " " + type.texture;
      return () -> vertices.merge(key, 1, Integer::sum);
    }

    public int vertexCount() { return vertices.values().stream().mapToInt(Integer::intValue).sum(); }

    public void m_109911_() { batchesEnded++; }

    public void m_109912_(RenderType type) {
      type.m_110185_();
      type.m_110188_();
      batchesEnded++;
    }
  }
}
