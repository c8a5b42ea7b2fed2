// Stand-in for Minecraft 1.20.1, the host: Level, only what the mod uses.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {
  public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
