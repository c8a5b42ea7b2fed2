// Stand-in for Minecraft 1.20.1, the host: Mth, only what the mod uses.
package net.minecraft.util;

/**
 * Static math helpers; the degree helpers wrap differences through m_14177_.
 */
public class Mth {
  public static final float f_13994_ = (float) Math.PI; // PI
  public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

  /**
   * Exact Math.sin, unlike Minecraft, whose Mth.sin reads a precomputed table.
   */
  public static float m_14031_(float r) { return (float) Math.sin(r); } // sin
  public static float m_14089_(float r) { return (float) Math.cos(r); } // cos
  public static int m_14107_(double v) { return (int) Math.floor(v); } // floor
  public static int m_14143_(float v) { return (int) Math.floor(v); } // floor
  public static int m_14165_(double v) { return (int) Math.ceil(v); } // ceil
  public static int m_14167_(float v) { return (int) Math.ceil(v); } // ceil
  public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); } // clamp
  public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); } // clamp
  public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); } // clamp
  public static double m_14136_(double y, double x) { return Math.atan2(y, x); } // atan2
  public static float m_14179_(float t, float a, float b) { return a + t * (b - a); } // lerp
  public static double m_14139_(double t, double a, double b) { return a + t * (b - a); } // lerp
  public static float m_14177_(float deg) { // wrapDegrees to [-180, 180)
    float w = deg % 360f;
    if (w >= 180f) w -= 360f;
    if (w < -180f) w += 360f;
    return w;
  }
  public static float m_14118_(float a, float b) { return m_14177_(b - a); } // degreesDifference
  public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); } // rotLerp
  /**
   * Step is used as given; Minecraft takes its absolute value first.
   */
  public static float m_14121_(float v, float target, float step) { // approach
    return v < target ? Math.min(v + step, target) : Math.max(v - step, target);
  }
  public static float m_14148_(float v, float target, float step) { // approachDegrees
    return m_14121_(v, v + m_14118_(v, target), step);
  }
}
