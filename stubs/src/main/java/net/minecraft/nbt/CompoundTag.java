// Stand-in for Minecraft 1.20.1, the host: CompoundTag, only what the mod uses.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
  private final Map<String, Tag> tags = new LinkedHashMap<>();

  @Override public byte m_7060_() { return TAG_COMPOUND; }
  @Override public CompoundTag m_6426_() { // copy
    CompoundTag c = new CompoundTag();
    tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
    return c;
  }

  public Tag m_128365_(String key, Tag value) { return tags.put(key, value); } // put
  public boolean m_128456_() { return tags.isEmpty(); } // isEmpty
  public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); } // getTagType
  public boolean m_128441_(String key) { return tags.containsKey(key); } // contains
  public boolean m_128425_(String key, int type) { // contains with type; 99 is any number
    byte t = m_128435_(key);
    return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
  }
  public CompoundTag m_128391_(CompoundTag other) { // merge
    other.tags.forEach((k, v) -> {
      if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
      else tags.put(k, v.m_6426_());
    });
    return this;
  }

  private void value(String key, byte id, Object v) { tags.put(key, new ValueTag(id, v)); }
  public void m_128344_(String key, byte v) { value(key, TAG_BYTE, v); } // putByte
  public void m_128405_(String key, int v) { value(key, TAG_INT, v); } // putInt
  public void m_128356_(String key, long v) { value(key, TAG_LONG, v); } // putLong
  public void m_128350_(String key, float v) { value(key, TAG_FLOAT, v); } // putFloat
  public void m_128347_(String key, double v) { value(key, TAG_DOUBLE, v); } // putDouble
  public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); } // putBoolean
  public void m_128359_(String key, String v) { value(key, TAG_STRING, v); } // putString
  public void m_128385_(String key, int[] v) { value(key, TAG_INT_ARRAY, v); } // putIntArray
  public void m_128362_(String key, UUID id) { // putUUID, stored as four ints
    long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
    m_128385_(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
  }

  /**
   * A float or double read as an integer truncates toward zero here, so -1.5 gives -1, where
   * Minecraft's numeric tags floor it and give -2.
   */
  private Number number(String key) {
    return tags.get(key) instanceof ValueTag v && v.value instanceof Number n ? n : 0;
  }
  public byte m_128445_(String key) { return number(key).byteValue(); } // getByte
  public int m_128451_(String key) { return number(key).intValue(); } // getInt
  public long m_128454_(String key) { return number(key).longValue(); } // getLong
  public float m_128457_(String key) { return number(key).floatValue(); } // getFloat
  public double m_128459_(String key) { return number(key).doubleValue(); } // getDouble
  public boolean m_128471_(String key) { return m_128445_(key) != 0; } // getBoolean
  public String m_128461_(String key) { // getString
    return tags.get(key) instanceof ValueTag v && v.value instanceof String s ? s : "";
  }
  public int[] m_128465_(String key) { // getIntArray
    return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a ? a : new int[0];
  }
  public boolean m_128403_(String key) { return m_128465_(key).length == 4; } // hasUUID
  public UUID m_128342_(String key) { // getUUID
    int[] a = m_128465_(key);
    if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
    return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
  }
  public CompoundTag m_128469_(String key) { // getCompound
    return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
  }
  public ListTag m_128437_(String key, int elementType) { // getList
    return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == elementType) ? l : new ListTag();
  }

  @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
  @Override public int hashCode() { return tags.hashCode(); }
  /**
   * Keys print in insertion order and never quoted, while Minecraft's printed form sorts the keys
   * and quotes any with characters outside its plain set.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder("{");
    tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
    return b.append('}').toString();
  }
}
