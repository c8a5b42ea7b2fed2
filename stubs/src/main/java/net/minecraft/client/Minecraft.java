// Stand-in for Minecraft 1.20.1, the host: Minecraft, only what the mod uses.
package net.minecraft.client;

public class Minecraft {
}
