// Stand-in for Minecraft 1.20.1, the host: HitResult, only what the mod uses.
package net.minecraft.world.phys;

public abstract class HitResult {
  public enum Type { MISS, BLOCK, ENTITY }
}
