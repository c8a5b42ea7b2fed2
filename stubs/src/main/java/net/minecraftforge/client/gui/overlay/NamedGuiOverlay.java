// Stand-in for Forge 47, the mod loader host: NamedGuiOverlay, only what the mod uses.
package net.minecraftforge.client.gui.overlay;

public class NamedGuiOverlay {
}
