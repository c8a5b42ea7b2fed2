// Stand-in for Minecraft 1.20.1, the host: VertexFormat, only what the mod uses.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
  public enum Mode { TRIANGLES, QUADS, LINES }

  private final String name;

  public VertexFormat(String name) { this.name = name; }

  @Override public String toString() { return name; }
}
