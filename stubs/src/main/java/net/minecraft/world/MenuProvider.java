// Stand-in for Minecraft 1.20.1, the host: MenuProvider, only what the mod uses.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
  /** getDisplayName: the menu's title. */
  Component m_5446_();
}
