// Stand-in for Minecraft 1.20.1, the host: SimpleMenuProvider, only what the mod uses.
package net.minecraft.world;

public class SimpleMenuProvider implements MenuProvider {
}
