// Stand-in for Minecraft 1.20.1, the host: Vec3, only what the mod uses.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

public class Vec3 {
  public static final Vec3 f_82478_ = new Vec3(0, 0, 0); // ZERO
  public final double f_82479_, f_82480_, f_82481_; // x, y, z

  public Vec3(double x, double y, double z) { f_82479_ = x; f_82480_ = y; f_82481_ = z; }

  public double x() { return f_82479_; }
  public double y() { return f_82480_; }
  public double z() { return f_82481_; }

  /** atCenterOf */
  public static Vec3 m_82512_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); }
  /** atLowerCornerOf */
  public static Vec3 m_82528_(Vec3i p) { return new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_()); }

  public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); } // add
  public Vec3 m_82549_(Vec3 o) { return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_); } // add
  public Vec3 m_82546_(Vec3 o) { return m_82520_(-o.f_82479_, -o.f_82480_, -o.f_82481_); } // subtract
  public Vec3 m_82490_(double s) { return new Vec3(f_82479_ * s, f_82480_ * s, f_82481_ * s); } // scale
  public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); } // multiply
  public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; } // dot
  public Vec3 m_82537_(Vec3 o) { // cross
    return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_, f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_,
        f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
  }
  public Vec3 m_82541_() { double l = m_82553_(); return l < 1.0E-4 ? f_82478_ : m_82490_(1 / l); } // normalize
  public double m_82556_() { return m_82526_(this); } // lengthSqr
  public double m_82553_() { return Math.sqrt(m_82556_()); } // length
  public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; } // horizontalDistanceSqr
  public double m_165924_() { return Math.sqrt(m_165925_()); } // horizontalDistance
  public double m_82531_(double x, double y, double z) { // distanceToSqr
    double dx = f_82479_ - x, dy = f_82480_ - y, dz = f_82481_ - z;
    return dx * dx + dy * dy + dz * dz;
  }
  public double m_82557_(Vec3 o) { return m_82531_(o.f_82479_, o.f_82480_, o.f_82481_); } // distanceToSqr
  public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); } // distanceTo
  public Vec3 m_165921_(Vec3 to, double t) { // lerp
    return new Vec3(f_82479_ + (to.f_82479_ - f_82479_) * t, f_82480_ + (to.f_82480_ - f_82480_) * t, f_82481_ + (to.f_82481_ - f_82481_) * t);
  }
  public double m_82507_(Direction.Axis a) { return a.choose(f_82479_, f_82480_, f_82481_); } // get

  @Override public boolean equals(Object o) {
    return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0
        && Double.compare(v.f_82481_, f_82481_) == 0;
  }
  @Override public int hashCode() { return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }
  @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
