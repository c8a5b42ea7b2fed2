// Stand-in for Forge 47, the mod loader host: RenderGuiEvent, only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;

public class RenderGuiEvent extends net.minecraftforge.eventbus.api.Event {
  private final GuiGraphics guiGraphics;
  private final float partialTick;

  public RenderGuiEvent(GuiGraphics guiGraphics, float partialTick) {
    this.guiGraphics = guiGraphics;
    this.partialTick = partialTick;
  }

  public GuiGraphics getGuiGraphics() { return guiGraphics; }
  public float getPartialTick() { return partialTick; }

  /** Posted after the whole HUD is drawn. */
  public static class Post extends RenderGuiEvent {
    public Post(GuiGraphics guiGraphics, float partialTick) { super(guiGraphics, partialTick); }
  }
}
