// Stand-in for Minecraft 1.20.1, the host: RandomSource, only what the mod uses (a seedable java.util.Random).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
  static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); } // create
  static RandomSource m_216335_(long seed) { // create(seed)
    Random r = new Random(seed);
    return new RandomSource() {
      public void m_188584_(long s) { r.setSeed(s); }
      public int m_188502_() { return r.nextInt(); }
      public int m_188503_(int bound) { return r.nextInt(bound); }
      public long m_188505_() { return r.nextLong(); }
      public boolean m_188499_() { return r.nextBoolean(); }
      public float m_188501_() { return r.nextFloat(); }
      public double m_188500_() { return r.nextDouble(); }
      public double m_188583_() { return r.nextGaussian(); }
      public RandomSource m_213769_() { return m_216335_(r.nextLong()); }
    };
  }

  void m_188584_(long seed); // setSeed
  int m_188502_(); // nextInt
  int m_188503_(int bound); // nextInt(bound)
  long m_188505_(); // nextLong
  boolean m_188499_(); // nextBoolean
  float m_188501_(); // nextFloat
  double m_188500_(); // nextDouble
  double m_188583_(); // nextGaussian
  RandomSource m_213769_(); // fork
}
