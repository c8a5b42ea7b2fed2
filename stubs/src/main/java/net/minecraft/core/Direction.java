// Stand-in for Minecraft 1.20.1, the host: Direction, only what the mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction implements net.minecraft.util.StringRepresentable {
  DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

  private final Vec3i normal;

  Direction(int x, int y, int z) { normal = new Vec3i(x, y, z); }

  public int m_122429_() { return normal.m_123341_(); } // getStepX
  public int m_122430_() { return normal.m_123342_(); } // getStepY
  public int m_122431_() { return normal.m_123343_(); } // getStepZ
  public Vec3i m_122436_() { return normal; } // getNormal
  public Axis m_122434_() { return m_122429_() != 0 ? Axis.X : m_122430_() != 0 ? Axis.Y : Axis.Z; } // getAxis
  // get2DDataValue: south 0, west 1, north 2, east 3; -1 for up and down
  public int m_122416_() { return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; }; }
  public float m_122435_() { return (m_122416_() & 3) * 90f; } // toYRot
  @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }

  public enum Axis {
    X, Y, Z;
    public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
  }

  public enum Plane implements Iterable<Direction> {
    HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
    private final List<Direction> faces;
    Plane(Direction... faces) { this.faces = List.of(faces); }
    public boolean test(Direction d) { return faces.contains(d); }
    @Override public Iterator<Direction> iterator() { return faces.iterator(); }
  }
}
