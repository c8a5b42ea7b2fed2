// Stand-in for Minecraft 1.20.1, the host: VertexConsumer, only what the mod uses.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Takes vertex data and drops it; m_5752_ (end of a vertex) is where an implementation counts. */
public interface VertexConsumer {
  void m_5752_();

  default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
  default VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
  default VertexConsumer m_193479_(int argb) { return this; }
  default VertexConsumer m_7421_(float u, float v) { return this; }
  default VertexConsumer m_86008_(int overlay) { return this; }
  default VertexConsumer m_85969_(int light) { return this; }
  default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
}
