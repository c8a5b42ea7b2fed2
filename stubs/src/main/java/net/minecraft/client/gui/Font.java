// Stand-in for Minecraft 1.20.1, the host: Font, only what the mod uses.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

/** A plain font: every character is 6 pixels wide, lines 9 high. Strings drawn in the world are recorded. */
public class Font {
  public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

  public static final int CHAR_WIDTH = 6;
  public final int f_92710_ = 9;
  /** Strings drawn in batch (in the world, e.g. labels over blocks). */
  public final List<String> drawn = new ArrayList<>();

  public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

  /** The longest prefix of the text that fits the width. */
  public String m_92834_(String text, int width) {
    return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
  }

  public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
      MultiBufferSource buffers, DisplayMode mode, int background, int packedLight) {
    drawn.add(text);
    return (int) x + m_92895_(text);
  }
}
