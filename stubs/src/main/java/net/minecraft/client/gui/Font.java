// Stand-in for Minecraft 1.20.1, the host: Font, only what the mod uses.
package net.minecraft.client.gui;

public class Font {
  public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
