// Stand-in for Minecraft 1.20.1, the host: MobCategory, only what the mod uses.
package net.minecraft.world.entity;

public enum MobCategory {
  /**
   * The game has more constants, among them AXOLOTLS, UNDERGROUND_WATER_CREATURE and
   * WATER_AMBIENT.
   */
  MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
