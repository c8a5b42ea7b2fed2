// Stand-in for Forge 47, the mod loader host: VanillaGuiOverlay, only what the mod uses.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
  ;
}
