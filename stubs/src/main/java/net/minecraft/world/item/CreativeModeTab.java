// Stand-in for Minecraft 1.20.1, the host: CreativeModeTab, only what the mod uses.
package net.minecraft.world.item;

public class CreativeModeTab {
}
