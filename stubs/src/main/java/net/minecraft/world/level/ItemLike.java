// Stand-in for Minecraft 1.20.1, the host: ItemLike, only what the mod uses.
package net.minecraft.world.level;

public interface ItemLike {
}
