// Stand-in for Minecraft 1.20.1, the host: MenuType, only what the mod uses.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
