// Stand-in for Minecraft 1.20.1, the host: BlockPos, only what the mod uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
  public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO

  public BlockPos(int x, int y, int z) { super(x, y, z); }
  public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

  // Packs x and z into 26 bits each and y into 12 bits.
  public static long m_121882_(int x, int y, int z) { // asLong
    return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
  }
  public long m_121878_() { return m_121882_(x, y, z); } // asLong
  public static BlockPos m_122022_(long v) { // of
    return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
  }
  public static BlockPos m_274561_(double x, double y, double z) { // containing
    return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
  }
  public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); } // containing

  public BlockPos m_7918_(int dx, int dy, int dz) { // offset
    return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
  }
  public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); } // offset
  public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); } // subtract
  public BlockPos m_7494_() { return m_6630_(1); } // above
  public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); } // above
  public BlockPos m_7495_() { return m_6625_(1); } // below
  public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); } // below
  public BlockPos m_122012_() { return m_122013_(1); } // north
  public BlockPos m_122013_(int n) { return m_7918_(0, 0, -n); } // north
  public BlockPos m_122019_() { return m_122020_(1); } // south
  public BlockPos m_122020_(int n) { return m_7918_(0, 0, n); } // south
  public BlockPos m_122024_() { return m_122025_(1); } // west
  public BlockPos m_122025_(int n) { return m_7918_(-n, 0, 0); } // west
  public BlockPos m_122029_() { return m_122030_(1); } // east
  public BlockPos m_122030_(int n) { return m_7918_(n, 0, 0); } // east
  public BlockPos m_7949_() { return this; } // immutable
  public Vec3 m_252807_() { return Vec3.m_82512_(this); } // getCenter
  public double m_203193_(Vec3 p) { return p.m_82531_(x + 0.5, y + 0.5, z + 0.5); } // distToCenterSqr

  // betweenClosed: every position of the box spanned by two corners.
  public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
    // Each position is a new object, and z steps before y. Minecraft walks x, then y, then z, and
    // reuses one mutable position.
    List<BlockPos> out = new ArrayList<>();
    for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
      for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++)
        for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) out.add(new BlockPos(x, y, z));
    return out;
  }
}
