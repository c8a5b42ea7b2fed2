// Stand-in for Minecraft 1.20.1, the host: AbstractContainerScreen, only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The screen of an open menu: a panel of imageWidth x imageHeight centred at leftPos/topPos. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
  protected final T f_97732_;
  protected final Inventory inventory;
  protected int f_97726_ = 176;
  protected int f_97727_ = 166;
  protected int f_97735_, f_97736_;

  public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
    super(title);
    this.f_97732_ = menu;
    this.inventory = inventory;
  }

  @Override
  protected void m_7856_() {
    f_97735_ = (f_96543_ - f_97726_) / 2;
    f_97736_ = (f_96544_ - f_97727_) / 2;
  }

  /** Background, widgets, then the labels drawn relative to the panel. */
  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    m_7286_(graphics, partialTick, mouseX, mouseY);
    super.m_88315_(graphics, mouseX, mouseY, partialTick);
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
    m_280003_(graphics, mouseX, mouseY);
    graphics.m_280168_().m_85849_();
  }

  protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

  protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    // Only the title is drawn, at 8, 6; the game's screen also draws the player inventory's label
    // here.
    graphics.m_280614_(f_96547_, f_96539_, 8, 6, 0xFF404040, false);
  }

  /** Hovered slot tooltips; the mod's menus have no slots drawn here. */
  protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {}

  protected void m_181908_() {}

  @Override
  public final void m_86600_() {
    // The screen closes once its menu is no longer the player's open menu.
    if (f_96541_.f_91074_ != null && f_96541_.f_91074_.m_6084_() && f_96541_.f_91074_.f_36096_ == f_97732_) m_181908_();
    else f_96541_.m_91152_(null);
  }

  /** Closing the screen closes the menu for the player. */
  @Override
  public void m_7379_() {
    if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
    super.m_7379_();
  }

  @Override
  public boolean m_7043_() { return false; }
}
