// Stand-in for Minecraft 1.20.1, the host: Mirror, only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
  /** No mirroring. */
  NONE,
  /** Flips north and south. */
  LEFT_RIGHT,
  /** Flips east and west. */
  FRONT_BACK;

  /** getRotation: the turn that mirrors a facing direction. */
  public Rotation m_54846_(Direction direction) {
    boolean flips = switch (this) {
      case NONE -> false;
      case LEFT_RIGHT -> direction == Direction.NORTH || direction == Direction.SOUTH;
      case FRONT_BACK -> direction == Direction.EAST || direction == Direction.WEST;
    };
    return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
  }

}
