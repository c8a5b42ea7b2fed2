/*
 * A button drawn in its own flat style. It keeps the position, size, label and press action it is
 * built with, and picks its frame, fill, accent and text colors from whether it is active and
 * hovered.
 */
package me.lanralio.missiles.client.command;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class CommandButton extends Button {
  public CommandButton(final int x, final int y, final int width, final int height,
      final Component text, final OnPress action) {
    super(x, y, width, height, text, action, f_252438_);
  }

  /**
   * Copies another button's position, size and label. Pressing the copy calls m_5691_ on the
   * original, so the original's press behavior is reused instead of duplicated.
   */
  public static CommandButton wrap(final Button button) {
    return new CommandButton(button.m_252754_(), button.m_252907_(), button.m_5711_(),
        button.m_93694_(), button.m_6035_(), pressed -> button.m_5691_());
  }

  @Override
  protected void m_87963_(final GuiGraphics graphics, final int mouseX, final int mouseY,
      final float partialTick) {
    final var x = m_252754_();
    final var y = m_252907_();
    final var width = m_5711_();
    final var height = m_93694_();
    final var hovered = m_198029_();
    final var border =
        this.f_93623_ ? hovered ? 0xFF69F3DC : 0xFF315960 : 0xFF26353C;
    graphics.m_280509_(x, y, x + width, y + height, border);
    // This call is inset one pixel on every side, so the color from the call above remains only as
    // a one-pixel frame.
    graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1,
        this.f_93623_ ? hovered ? 0xFF183C42 : 0xFF10242D : 0xFF101A21);
    if (this.f_93623_) {
      // Accent strip on the left edge of active buttons.
      graphics.m_280509_(x, y, x + 2, y + height, hovered ? 0xFF69F3DC : 0xFF3AB9AF);
    }
    // (height - 8) / 2 centres an 8-pixel line vertically; for example, a 24-pixel-high button
    // starts its text 8 pixels below y.
    graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + width / 2,
        y + (height - 8) / 2, this.f_93623_ ? 0xFFDAF4F0 : 0xFF667983);
  }
}
