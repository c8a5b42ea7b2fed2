// Stand-in for Minecraft 1.20.1, the host: Rotation, only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A turn about the vertical axis in quarter steps, clockwise seen from above. */
public enum Rotation {
  NONE(0), CLOCKWISE_90(1), CLOCKWISE_180(2), COUNTERCLOCKWISE_90(3);

  private static final Direction[] RING = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
  private final int quarters;

  Rotation(int quarters) { this.quarters = quarters; }

  /** rotate(direction); up and down stay. */
  public Direction m_55954_(Direction direction) {
    for (int i = 0; i < 4; i++) {
      if (RING[i] == direction) return RING[(i + quarters) % 4];
    }
    return direction;
  }

}
