// Stand-in for Minecraft 1.20.1, the host: ContainerLevelAccess, only what the mod uses.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
}
