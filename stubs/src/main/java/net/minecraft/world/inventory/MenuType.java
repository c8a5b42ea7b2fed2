// Stand-in for Minecraft 1.20.1, the host: MenuType, only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
  public interface MenuSupplier<T extends AbstractContainerMenu> {
    T m_39994_(int containerId, Inventory inventory);
  }

  private final MenuSupplier<T> supplier;
  private final FeatureFlagSet flags;

  public MenuType(MenuSupplier<T> supplier, FeatureFlagSet flags) {
    this.supplier = supplier;
    this.flags = flags;
  }

  public FeatureFlagSet flags() { return flags; }

  /** Client side: builds the menu from the data the opening side wrote (Forge's IForgeMenuType.create). */
  public T create(int containerId, Inventory inventory, FriendlyByteBuf extra) {
    if (supplier instanceof IContainerFactory<T> factory) return factory.create(containerId, inventory, extra);
    return supplier.m_39994_(containerId, inventory);
  }
}
