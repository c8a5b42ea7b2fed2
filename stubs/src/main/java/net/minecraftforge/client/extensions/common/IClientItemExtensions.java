// Stand-in for Forge 47, the mod loader host: IClientItemExtensions, only what the mod uses.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side extras an item hands over through Item.initializeClient. */
public interface IClientItemExtensions {
  IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

  /** The renderer for items drawn by a custom model; null means the plain item model. */
  default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
