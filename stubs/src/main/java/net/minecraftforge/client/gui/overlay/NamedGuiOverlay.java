// Stand-in for Forge 47, the mod loader host: NamedGuiOverlay, only what the mod uses.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** A HUD element with its id; vanilla elements draw nothing here (overlay is null). */
public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
