// Stand-in for Minecraft 1.20.1, the host: MenuProvider, only what the mod uses.
package net.minecraft.world;

public interface MenuProvider {
}
