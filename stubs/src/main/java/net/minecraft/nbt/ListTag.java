// Stand-in for Minecraft 1.20.1, the host: ListTag, only what the mod uses.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
  private final List<Tag> items = new ArrayList<>();

  @Override public byte m_7060_() { return TAG_LIST; }
  @Override public ListTag m_6426_() { ListTag l = new ListTag(); for (Tag t : items) l.items.add(t.m_6426_()); return l; }
  public int m_7264_() { return items.isEmpty() ? TAG_END : items.get(0).m_7060_(); } // getElementType

  @Override public Tag get(int i) { return items.get(i); }
  @Override public int size() { return items.size(); }
  @Override public Tag set(int i, Tag t) { check(t); return items.set(i, t); }
  @Override public void add(int i, Tag t) { check(t); items.add(i, t); }
  @Override public Tag remove(int i) { return items.remove(i); }
  private void check(Tag t) {
    if (!items.isEmpty() && t.m_7060_() != m_7264_()) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + m_7264_());
  }

  public CompoundTag m_128728_(int i) { // getCompound
    return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
  }

  /**
   * Prints with a space after each comma, where Minecraft joins list elements with a bare comma.
   */
  @Override public String toString() { return items.toString(); }
}
