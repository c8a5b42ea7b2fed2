// Stand-in for Forge 47, the mod loader host: Mod, only what the mod uses.
package net.minecraftforge.fml.common;

public @interface Mod {
  public @interface EventBusSubscriber {}
}
