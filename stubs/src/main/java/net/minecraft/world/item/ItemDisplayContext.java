// Stand-in for Minecraft 1.20.1, the host: ItemDisplayContext, only what the mod uses.
package net.minecraft.world.item;

public enum ItemDisplayContext {
  ;
}
