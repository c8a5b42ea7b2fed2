// Stand-in for Minecraft 1.20.1, the host: Inventory, only what the mod uses.
package net.minecraft.world.entity.player;

public class Inventory {
}
