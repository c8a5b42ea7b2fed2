// Stand-in for Minecraft 1.20.1, the host: Items, only what the mod uses.
package net.minecraft.world.item;

public class Items {
}
