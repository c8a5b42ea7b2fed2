// Stand-in for Forge 47, the mod loader host: Dist, only what the mod uses.
package net.minecraftforge.api.distmarker;

public enum Dist {
  CLIENT, DEDICATED_SERVER;

  public boolean isClient() { return this == CLIENT; }
}
