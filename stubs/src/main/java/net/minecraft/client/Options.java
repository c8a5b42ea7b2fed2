// Stand-in for Minecraft 1.20.1, the host: Options, only what the mod uses.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
  public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
  /** The HUD is hidden (F1). */
  public boolean f_92062_;
}
