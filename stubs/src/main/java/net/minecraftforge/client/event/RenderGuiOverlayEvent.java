// Stand-in for Forge 47, the mod loader host: RenderGuiOverlayEvent, only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;

public class RenderGuiOverlayEvent extends net.minecraftforge.eventbus.api.Event {
  private final GuiGraphics guiGraphics;
  private final float partialTick;
  private final NamedGuiOverlay overlay;

  public RenderGuiOverlayEvent(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
    this.guiGraphics = guiGraphics;
    this.partialTick = partialTick;
    this.overlay = overlay;
  }

  public GuiGraphics getGuiGraphics() { return guiGraphics; }
  public float getPartialTick() { return partialTick; }
  public NamedGuiOverlay getOverlay() { return overlay; }

  /** Posted before one HUD element is drawn; cancelling hides it. */
  public static class Pre extends RenderGuiOverlayEvent {
    public Pre(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
      super(guiGraphics, partialTick, overlay);
    }
  }
}
