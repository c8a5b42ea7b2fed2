// Stand-in for Minecraft 1.20.1, the host: Screen, only what the mod uses.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
