// Stand-in for Minecraft 1.20.1, the host: EditBox, only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: a value kept within the max length and accepted only if the filter allows. */
public class EditBox extends AbstractWidget {
  private final Font font;
  private String value = "";
  private int maxLength = 32;
  private Predicate<String> filter = text -> true;
  public int textColor = 0xFFE0E0E0;
  public boolean bordered = true;

  public EditBox(Font font, int x, int y, int width, int height, Component message) {
    super(x, y, width, height, message);
    this.font = font;
  }

  public void m_94199_(int maxLength) {
    this.maxLength = maxLength;
    if (value.length() > maxLength) value = value.substring(0, maxLength);
  }

  public void m_94153_(Predicate<String> filter) { this.filter = filter; }

  public void m_94144_(String text) {
    if (!filter.test(text)) return;
    value = text.length() > maxLength ? text.substring(0, maxLength) : text;
  }

  public String m_94155_() { return value; }

  public void m_94202_(int color) { textColor = color; }

  public void m_94182_(boolean bordered) { this.bordered = bordered; }

  /** Cursor blink in the real field; nothing to do here. */
  public void m_94120_() {}

  /** Types text at the end, as a player would (filter and max length apply). */
  public void type(String text) { m_94144_(value + text); }

  @Override
  protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    // Text sits 4 pixels in even without a border; the game insets it only when bordered.
    graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, textColor, true);
  }
}
