// Stand-in for Minecraft 1.20.1, the host: Item, only what the mod uses.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
  public static class Properties {}
}
