// Stand-in for Minecraft 1.20.1, the host: the NBT value tags (numbers, strings, arrays) in one plain class.
package net.minecraft.nbt;

final class ValueTag implements Tag {
  final byte id;
  final Object value; // Number, String, int[] or long[]

  ValueTag(byte id, Object value) { this.id = id; this.value = value; }

  @Override public byte m_7060_() { return id; }
  @Override public Tag m_6426_() {
    return value instanceof int[] a ? new ValueTag(id, a.clone()) : value instanceof long[] a ? new ValueTag(id, a.clone()) : this;
  }
  @Override public boolean equals(Object o) {
    return o instanceof ValueTag t && t.id == id && java.util.Objects.deepEquals(t.value, value);
  }
  @Override public int hashCode() { return java.util.Arrays.deepHashCode(new Object[] {value}); }
  @Override public String toString() {
    // Always double quotes here, where Minecraft uses single quotes when the first quote mark in
    // the text is a double quote.
    if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    if (value instanceof int[] a) return "[I;" + java.util.Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
    // Minecraft adds an L after each element.
    if (value instanceof long[] a) return "[L;" + java.util.Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
    String suffix = switch (id) { case TAG_BYTE -> "b"; case TAG_SHORT -> "s"; case TAG_LONG -> "L"; case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; };
    return value + suffix;
  }
}
