// Stand-in for Forge 47, the mod loader host: NetworkDirection, only what the mod uses.
package net.minecraftforge.network;

public enum NetworkDirection {
  /**
   * Forge also has login directions.
   */
  PLAY_TO_SERVER, PLAY_TO_CLIENT
}
