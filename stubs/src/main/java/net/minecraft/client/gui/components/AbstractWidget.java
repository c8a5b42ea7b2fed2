// Stand-in for Minecraft 1.20.1, the host: AbstractWidget, only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a message; takes clicks when active and visible. */
public abstract class AbstractWidget {
  private int x, y;
  protected int f_93618_, f_93619_;
  private Component message;
  public boolean f_93623_ = true;
  public boolean f_93624_ = true;
  protected boolean f_93622_;

  protected AbstractWidget(int x, int y, int width, int height, Component message) {
    this.x = x;
    this.y = y;
    this.f_93618_ = width;
    this.f_93619_ = height;
    this.message = message;
  }

  public int m_252754_() { return x; }
  public int m_252907_() { return y; }
  public int m_5711_() { return f_93618_; }
  public int m_93694_() { return f_93619_; }
  public Component m_6035_() { return message; }
  public void m_93666_(Component message) { this.message = message; }
  public boolean m_198029_() { return f_93622_; }

  public boolean contains(double mouseX, double mouseY) {
    return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
  }

  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    if (!f_93624_) return;
    f_93622_ = contains(mouseX, mouseY);
    m_87963_(graphics, mouseX, mouseY, partialTick);
  }

  protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

  public boolean m_6375_(double mouseX, double mouseY, int button) {
    if (!f_93623_ || !f_93624_ || button != 0 || !contains(mouseX, mouseY)) return false;
    // No press sound is played here, unlike the real widget, which plays one before the click
    // handler runs.
    m_5716_(mouseX, mouseY);
    return true;
  }

  public void m_5716_(double mouseX, double mouseY) {}
}
