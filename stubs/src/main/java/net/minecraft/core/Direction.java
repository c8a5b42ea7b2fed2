// Stand-in for Minecraft 1.20.1, the host: Direction, only what the mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public enum Direction implements net.minecraft.util.StringRepresentable {
  DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

  private final Vec3i normal;

  Direction(int x, int y, int z) { normal = new Vec3i(x, y, z); }

  public int m_122429_() { return normal.m_123341_(); } // getStepX
  public int m_122430_() { return normal.m_123342_(); } // getStepY
  public int m_122431_() { return normal.m_123343_(); } // getStepZ
  public Vec3i m_122436_() { return normal; } // getNormal
  public Axis m_122434_() { return m_122429_() != 0 ? Axis.X : m_122430_() != 0 ? Axis.Y : Axis.Z; } // getAxis
  public int m_122411_() { return ordinal(); } // get3DDataValue
  // get2DDataValue: south 0, west 1, north 2, east 3; -1 for up and down
  public int m_122416_() { return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; }; }
  public float m_122435_() { return (m_122416_() & 3) * 90f; } // toYRot
  public Direction m_122424_() { // getOpposite
    return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
  }
  public Direction m_122427_() { // getClockWise (seen from above)
    return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("no clockwise of " + this); };
  }
  public Direction m_122428_() { return m_122427_().m_122424_(); } // getCounterClockWise
  public static Direction m_122407_(int v) { // from2DDataValue
    return switch (Math.floorMod(v, 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
  }
  public static Direction m_122376_(int v) { return values()[Math.floorMod(v, 6)]; } // from3DDataValue
  public static Direction m_122364_(double yaw) { return m_122407_(Mth.m_14107_(yaw / 90.0 + 0.5)); } // fromYRot
  public String m_122433_() { return m_7912_(); } // getName
  @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }

  public enum Axis {
    X, Y, Z;
    public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
    public boolean m_122478_() { return this == Y; } // isVertical
    public boolean m_122479_() { return this != Y; } // isHorizontal
  }

  public enum Plane implements Iterable<Direction> {
    HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
    private final List<Direction> faces;
    Plane(Direction... faces) { this.faces = List.of(faces); }
    public boolean test(Direction d) { return faces.contains(d); }
    public Direction m_235690_(RandomSource r) { return faces.get(r.m_188503_(faces.size())); } // getRandomDirection
    @Override public Iterator<Direction> iterator() { return faces.iterator(); }
  }
}
