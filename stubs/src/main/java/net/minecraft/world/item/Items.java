// Stand-in for Minecraft 1.20.1, the host: Items, only what the mod uses.
package net.minecraft.world.item;

/** The vanilla items the mod names. */
public final class Items {
  public static final Item f_41852_ = make("minecraft:air", 64);
  public static final Item f_42416_ = make("minecraft:iron_ingot", 64);

  private Items() {}

  private static Item make(String id, int stack) {
    Item item = new Item(new Item.Properties().m_41487_(stack));
    item.bindId(id);
    return item;
  }
}
