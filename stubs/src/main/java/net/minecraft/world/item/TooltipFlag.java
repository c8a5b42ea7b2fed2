// Stand-in for Minecraft 1.20.1, the host: TooltipFlag, only what the mod uses.
package net.minecraft.world.item;

public interface TooltipFlag {
}
