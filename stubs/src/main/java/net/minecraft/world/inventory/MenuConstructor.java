// Stand-in for Minecraft 1.20.1, the host: MenuConstructor, only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
  /** createMenu: builds the server-side menu for the player. */
  AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
