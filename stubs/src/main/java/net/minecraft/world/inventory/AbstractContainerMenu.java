// Stand-in for Minecraft 1.20.1, the host: AbstractContainerMenu, only what the mod uses.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
