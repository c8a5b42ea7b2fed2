// Stand-in for Minecraft 1.20.1, the host: ChunkPos, only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column of the world, by chunk coordinates. */
public class ChunkPos {
  public final int f_45578_;
  public final int f_45579_;

  public ChunkPos(int x, int z) {
    this.f_45578_ = x;
    this.f_45579_ = z;
  }

  public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

  /** asLong(x, z): x in the low 32 bits, z in the high 32 bits. */
  public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

  /** toLong */
  public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

  /** getX(packed) */
  public static int m_45592_(long packed) { return (int) (packed & 0xFFFFFFFFL); }

  /** getZ(packed) */
  public static int m_45602_(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }

  @Override public boolean equals(Object other) {
    return other instanceof ChunkPos pos && pos.f_45578_ == f_45578_ && pos.f_45579_ == f_45579_;
  }

  /**
   * Hashes differently from Minecraft, so hash-set iteration order can differ.
   */
  @Override public int hashCode() { return Long.hashCode(m_45588_()); }

  @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
