// Stand-in for Minecraft 1.20.1, the host: Direction, only what the mod uses.
package net.minecraft.core;

public enum Direction implements net.minecraft.util.StringRepresentable {
  ;
  public enum Axis { X, Y, Z }
  public enum Plane { HORIZONTAL, VERTICAL }
}
