// Stand-in for Minecraft 1.20.1, the host: AbstractContainerScreen, only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
}
