// Stand-in for Minecraft 1.20.1, the host: MenuScreens, only what the mod uses.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The client screen factory registered per menu type; opening a menu on the client looks it up. */
public class MenuScreens {
  @FunctionalInterface
  public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
    U m_96214_(M menu, Inventory inventory, Component title);
  }

  public static final Map<MenuType<?>, ScreenConstructor<?, ?>> FACTORIES = new LinkedHashMap<>();

  public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
    FACTORIES.put(type, factory);
  }

  /**
   * Opens a menu that arrived from the server on the client: the player's open menu becomes it and
   * the screen registered for its type is shown. Returns the screen, or null when none is registered.
   */
  @SuppressWarnings("unchecked")
  public static <M extends AbstractContainerMenu> Screen open(MenuType<M> type, M menu, Inventory inventory, Component title) {
    ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) FACTORIES.get(type);
    // No warning is logged here; the game logs one when a menu type has no screen.
    if (factory == null) return null;
    Minecraft minecraft = Minecraft.m_91087_();
    Screen screen = factory.m_96214_(menu, inventory, title);
    if (minecraft.f_91074_ != null) minecraft.f_91074_.f_36096_ = menu;
    minecraft.m_91152_(screen);
    return screen;
  }
}
