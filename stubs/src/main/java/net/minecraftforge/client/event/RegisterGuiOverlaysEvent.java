// Stand-in for Forge 47, the mod loader host: RegisterGuiOverlaysEvent, only what the mod uses.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
  /** Host record: the mod's HUD overlays, drawn after the vanilla ones in this order. */
  public static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();
  private final String modId;

  public RegisterGuiOverlaysEvent(String modId) { this.modId = modId; }

  public void registerAboveAll(String id, IGuiOverlay overlay) {
    OVERLAYS.add(new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath(modId, id), overlay));
  }
}
