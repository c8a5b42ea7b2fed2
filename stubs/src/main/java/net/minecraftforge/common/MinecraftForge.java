// Stand-in for Forge 47, the mod loader host: MinecraftForge, only what the mod uses.
package net.minecraftforge.common;

public class MinecraftForge {
}
