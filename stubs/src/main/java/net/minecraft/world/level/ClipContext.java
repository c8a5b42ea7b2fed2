// Stand-in for Minecraft 1.20.1, the host: ClipContext, only what the mod uses.
package net.minecraft.world.level;

public class ClipContext {
  public enum Block { COLLIDER, OUTLINE, VISUAL }
  public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
