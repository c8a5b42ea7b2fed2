// Stand-in for the world-map mod that the command map draws into: GuiMap, only what the mod uses.
package xaero.map.gui;

public class GuiMap extends net.minecraft.client.gui.screens.Screen {
}
