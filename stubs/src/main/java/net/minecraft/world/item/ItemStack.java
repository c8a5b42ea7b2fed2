// Stand-in for Minecraft 1.20.1, the host: ItemStack, only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

/** An item, a count and an optional tag. An empty stack counts 0 and reads as air. */
public final class ItemStack {
  public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

  private final Item item;
  private int count;
  private CompoundTag tag;

  public ItemStack(ItemLike item) { this(item, 1); }

  public ItemStack(ItemLike item, int count) {
    this.item = item == null ? null : item.m_5456_();
    this.count = count;
  }

  /** isEmpty */
  public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

  /** getItem */
  public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

  /** is(Item) */
  public boolean m_150930_(Item other) { return m_41720_() == other; }

  /** getCount / setCount / grow / shrink */
  public int m_41613_() { return m_41619_() ? 0 : count; }
  public void m_41764_(int count) { this.count = count; }
  public void m_41769_(int amount) { m_41764_(count + amount); }
  public void m_41774_(int amount) { m_41769_(-amount); }

  /** getMaxStackSize */
  public int m_41741_() { return m_41720_().m_41459_(); }

  /** hasTag / getTag / getOrCreateTag / setTag */
  public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
  public CompoundTag m_41783_() { return tag; }
  public CompoundTag m_41784_() {
    if (tag == null) tag = new CompoundTag();
    return tag;
  }

  /** copy: a separate stack with a copied tag. */
  public ItemStack m_41777_() {
    if (m_41619_()) return f_41583_;
    ItemStack copy = new ItemStack(item, count);
    if (tag != null) copy.tag = tag.m_6426_();
    return copy;
  }


  @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
