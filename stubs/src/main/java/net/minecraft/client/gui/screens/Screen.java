// Stand-in for Minecraft 1.20.1, the host: Screen, only what the mod uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A screen: a title, its widgets, and the size it was opened at. */
public abstract class Screen {
  protected final Component f_96539_;
  protected Minecraft f_96541_;
  protected Font f_96547_;
  public int f_96543_, f_96544_;
  protected final List<AbstractWidget> f_169369_ = new ArrayList<>();

  protected Screen(Component title) { this.f_96539_ = title; }

  /** Opens (or resizes) the screen: size, font, fresh widgets, then the screen's own init. */
  public final void m_6575_(Minecraft minecraft, int width, int height) {
    this.f_96541_ = minecraft;
    this.f_96547_ = minecraft.f_91062_;
    this.f_96543_ = width;
    this.f_96544_ = height;
    m_169413_();
    m_7856_();
  }

  protected void m_7856_() {}

  protected <T extends AbstractWidget> T m_142416_(T widget) {
    f_169369_.add(widget);
    return widget;
  }

  protected void m_169413_() { f_169369_.clear(); }

  public List<AbstractWidget> m_6702_() { return f_169369_; }

  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    for (AbstractWidget widget : f_169369_) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
  }

  /** The dimmed background; nothing to draw here. */
  public void m_280273_(GuiGraphics graphics) {}

  public boolean m_6375_(double mouseX, double mouseY, int button) {
    for (AbstractWidget widget : new ArrayList<>(f_169369_)) {
      // Unlike the game, the widget that takes the click is not made the focused one.
      if (widget.m_6375_(mouseX, mouseY, button)) return true;
    }
    return false;
  }

  public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

  public void m_86600_() {}

  public void m_7379_() { f_96541_.m_91152_(null); }

  public boolean m_7043_() { return true; }
}
