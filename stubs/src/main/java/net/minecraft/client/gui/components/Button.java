// Stand-in for Minecraft 1.20.1, the host: Button, only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
  @FunctionalInterface
  public interface OnPress { void m_93750_(Button button); }

  @FunctionalInterface
  public interface CreateNarration { Component m_253695_(Supplier<Component> message); }

  protected static final CreateNarration f_252438_ = Supplier::get;

  protected final OnPress f_93717_;

  /**
   * The narration argument is ignored here, while the real Button keeps it for narration.
   */
  protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
    super(x, y, width, height, message);
    this.f_93717_ = onPress;
  }

  public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

  public void m_5691_() { f_93717_.m_93750_(this); }

  @Override
  public void m_5716_(double mouseX, double mouseY) { m_5691_(); }

  /** Draws the label centred (the frame is not drawn). */
  @Override
  protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + m_5711_() / 2,
        m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
  }

  public static class Builder {
    private final Component message;
    private final OnPress onPress;
    private int x, y, width = 150, height = 20;

    Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

    public Builder m_252987_(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      return this;
    }

    public Button m_253136_() { return new Button(x, y, width, height, message, onPress, f_252438_); }
  }
}
