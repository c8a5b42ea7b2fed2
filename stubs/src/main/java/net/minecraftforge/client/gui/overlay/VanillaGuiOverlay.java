// Stand-in for Forge 47, the mod loader host: VanillaGuiOverlay, only what the mod uses.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD elements the mod refers to, in drawing order. */
public enum VanillaGuiOverlay {
  HOTBAR, CROSSHAIR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, MOUNT_HEALTH, AIR_LEVEL, JUMP_BAR, EXPERIENCE_BAR, ITEM_NAME;

  private NamedGuiOverlay type;

  public ResourceLocation id() { return type().id(); }

  public NamedGuiOverlay type() {
    if (type == null)
      type = new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath("minecraft", name().toLowerCase(Locale.ROOT)), null);
    return type;
  }
}
