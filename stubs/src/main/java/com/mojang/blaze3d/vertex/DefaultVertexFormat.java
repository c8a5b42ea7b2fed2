// Stand-in for Minecraft 1.20.1, the host: DefaultVertexFormat, only what the mod uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
  public static final VertexFormat f_85812_ = new VertexFormat("block");
  public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
