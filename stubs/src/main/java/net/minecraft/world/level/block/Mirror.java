// Stand-in for Minecraft 1.20.1, the host: Mirror, only what the mod uses.
package net.minecraft.world.level.block;

public enum Mirror {
  ;
}
