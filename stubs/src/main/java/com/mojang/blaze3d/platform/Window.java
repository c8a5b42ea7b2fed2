// Stand-in for Minecraft 1.20.1, the host: Window, only what the mod uses.
package com.mojang.blaze3d.platform;

/** The game window's size in GUI pixels; no real window is opened. */
public class Window {
  public int width, height;

  public Window(int width, int height) { this.width = width; this.height = height; }

  public int m_85445_() { return width; }
  public int m_85446_() { return height; }
}
