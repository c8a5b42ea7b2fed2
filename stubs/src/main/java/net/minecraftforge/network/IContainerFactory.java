// Stand-in for Forge 47, the mod loader host: IContainerFactory, only what the mod uses.
package net.minecraftforge.network;

public interface IContainerFactory<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
