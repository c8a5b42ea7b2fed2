// Stand-in for Minecraft 1.20.1, the host: MoverType, only what the mod uses.
package net.minecraft.world.entity;

public enum MoverType {
  SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
