// Stand-in for Minecraft 1.20.1, the host: AbstractContainerMenu, only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu without slots: the mod's menus only carry state between a block or entity and a screen. */
public abstract class AbstractContainerMenu {
  private final MenuType<?> menuType;
  public final int f_38840_;

  protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
    this.menuType = menuType;
    this.f_38840_ = containerId;
  }

  /** getType */
  public MenuType<?> m_6772_() {
    if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
    return menuType;
  }

  /** quickMoveStack: shift-click transfer. */
  public abstract ItemStack m_7648_(Player player, int slot);

  /** stillValid: the menu closes once this turns false. */
  public abstract boolean m_6875_(Player player);

  /** broadcastChanges: called every server tick while the menu is open. */
  public void m_38946_() {}

  /** removed: the player closed the menu. */
  public void m_6877_(Player player) {}
}
