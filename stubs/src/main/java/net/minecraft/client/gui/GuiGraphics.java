// Stand-in for Minecraft 1.20.1, the host: GuiGraphics, only what the mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** 2D drawing for screens and the HUD: records the strings drawn, the textures blitted and the fills. */
public class GuiGraphics {
  public final List<String> strings = new ArrayList<>();
  public final List<ResourceLocation> blits = new ArrayList<>();
  public int fills;
  private final PoseStack pose = new PoseStack();
  private final MultiBufferSource.BufferSource buffers;

  public GuiGraphics() { this(new MultiBufferSource.BufferSource()); }

  public GuiGraphics(MultiBufferSource.BufferSource buffers) { this.buffers = buffers; }

  public PoseStack m_280168_() { return pose; }

  public MultiBufferSource.BufferSource m_280091_() { return buffers; }

  public void m_280262_() { buffers.m_109911_(); }

  /**
   * Only counts the call, drawing nothing, unlike the real fill, which draws a coloured rectangle.
   */
  public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills++; }

  public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
    strings.add(text);
    return x + font.m_92895_(text);
  }

  public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
    return m_280056_(font, text.getString(), x, y, color, shadow);
  }

  public void m_280137_(Font font, String text, int centerX, int y, int color) {
    m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
  }

  public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    m_280137_(font, text.getString(), centerX, y, color);
  }

  public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
      int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    // Only records the texture, drawing nothing, unlike the real blit.
    blits.add(texture);
  }
}
