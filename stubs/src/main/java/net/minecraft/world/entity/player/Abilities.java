// Stand-in for Minecraft 1.20.1, the host: Abilities, only what the mod uses.
package net.minecraft.world.entity.player;

public class Abilities {
  /** invulnerable, flying, mayfly, instabuild (creative: blocks and items are not used up) */
  public boolean f_35934_, f_35935_, f_35936_, f_35937_;
}
