// Stand-in for Minecraft 1.20.1, the host: InteractionResult, only what the mod uses.
package net.minecraft.world;

public enum InteractionResult {
  ;
}
