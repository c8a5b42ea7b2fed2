// Stand-in for Minecraft 1.20.1, the host: GuiGraphics, only what the mod uses.
package net.minecraft.client.gui;

public class GuiGraphics {
}
