// Stand-in for Minecraft 1.20.1, the host: RenderSystem, only what the mod uses.
package com.mojang.blaze3d.systems;

/** No GL here: the calls keep only the state a run might read. */
public class RenderSystem {
  public static boolean polygonOffset;
  public static float polygonFactor, polygonUnits;

  public static void polygonOffset(float factor, float units) { polygonFactor = factor; polygonUnits = units; }
  public static void enablePolygonOffset() { polygonOffset = true; }
  public static void disablePolygonOffset() { polygonOffset = false; }
}
