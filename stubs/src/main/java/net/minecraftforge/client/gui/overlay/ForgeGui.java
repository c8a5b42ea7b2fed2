// Stand-in for Forge 47, the mod loader host: ForgeGui, the HUD handed to each overlay (the mod never reads it).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
