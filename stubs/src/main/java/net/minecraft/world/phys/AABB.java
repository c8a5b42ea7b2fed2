// Stand-in for Minecraft 1.20.1, the host: AABB, only what the mod uses.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
  // minX, minY, minZ, maxX, maxY, maxZ
  public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

  public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
    f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
    f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
  }
  public AABB(BlockPos p) { this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1); }
  public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }


  public double m_82376_() { return f_82292_ - f_82289_; } // getYsize
  public double m_82385_() { return f_82293_ - f_82290_; } // getZsize
  public double m_82340_(Direction.Axis a) { return a.choose(f_82288_, f_82289_, f_82290_); } // min
  public double m_82374_(Direction.Axis a) { return a.choose(f_82291_, f_82292_, f_82293_); } // max
  public Vec3 m_82399_() { return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2); } // getCenter

  public AABB m_82377_(double x, double y, double z) { // inflate
    return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
  }
  public AABB m_82400_(double v) { return m_82377_(v, v, v); } // inflate
  public AABB m_82406_(double v) { return m_82377_(-v, -v, -v); } // deflate
  public AABB m_82386_(double x, double y, double z) { // move
    return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
  }
  public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); } // move
  public AABB m_82363_(double x, double y, double z) { // expandTowards
    return new AABB(f_82288_ + Math.min(0, x), f_82289_ + Math.min(0, y), f_82290_ + Math.min(0, z),
        f_82291_ + Math.max(0, x), f_82292_ + Math.max(0, y), f_82293_ + Math.max(0, z));
  }
  public AABB m_82369_(Vec3 v) { return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_); } // expandTowards
  public AABB m_82367_(AABB o) { // minmax: the box around both
    return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
        Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
  }
  public AABB m_82323_(AABB o) { // intersect: the common part
    return new AABB(Math.max(f_82288_, o.f_82288_), Math.max(f_82289_, o.f_82289_), Math.max(f_82290_, o.f_82290_),
        Math.min(f_82291_, o.f_82291_), Math.min(f_82292_, o.f_82292_), Math.min(f_82293_, o.f_82293_));
  }
  public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) { // intersects
    return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
  }
  public boolean m_82381_(AABB o) { return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_); } // intersects

  /** clip: where the segment from a to b first enters this box (empty if it misses or starts inside). */
  public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
    double[] hit = enter(a, b);
    return hit == null ? Optional.empty() : Optional.of(a.m_165921_(b, hit[0]));
  }

  /** {fraction along a..b, entered face (Direction ordinal)} of the first entry into this box, or null. */
  public double[] enter(Vec3 a, Vec3 b) {
    double tIn = Double.NEGATIVE_INFINITY, tOut = Double.POSITIVE_INFINITY;
    Direction face = null;
    for (Direction.Axis axis : Direction.Axis.values()) {
      double from = a.m_82507_(axis), d = b.m_82507_(axis) - from, lo = m_82340_(axis), hi = m_82374_(axis);
      if (Math.abs(d) < 1.0E-12) {
        if (from < lo || from > hi) return null;
        continue;
      }
      double t1 = (lo - from) / d, t2 = (hi - from) / d;
      if (Math.min(t1, t2) > tIn) {
        tIn = Math.min(t1, t2);
        face = switch (axis) { case X -> d > 0 ? Direction.WEST : Direction.EAST; case Y -> d > 0 ? Direction.DOWN : Direction.UP;
          case Z -> d > 0 ? Direction.NORTH : Direction.SOUTH; };
      }
      tOut = Math.min(tOut, Math.max(t1, t2));
    }
    if (face == null || tIn > tOut || tIn < 0 || tIn > 1) return null;
    return new double[] {tIn, face.ordinal()};
  }


  /**
   * Compares the fields with ==, so 0.0 and -0.0 count as equal and a box with a NaN field never
   * equals anything, unlike the game's AABB, which compares each field with Double.compare.
   */
  @Override public boolean equals(Object o) {
    return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
        && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
  }
  @Override public int hashCode() { return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_); }
  @Override public String toString() {
    return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
  }
}
