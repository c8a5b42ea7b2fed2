// Stand-in for the world-map mod that the command map draws into: GuiMap, only what the mod uses.
package xaero.map.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import xaero.map.MapProcessor;
import xaero.map.WorldMap;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;

/** The full-screen world map, centred on the player; draws the added map elements (no terrain). */
public class GuiMap extends Screen {
  protected final Screen parent;
  protected final Screen escape;
  protected final MapProcessor mapProcessor;
  protected final Entity player;
  /** Hides the map's own interface. */
  public boolean hiddenUI;
  /** Screen pixels per block. */
  public double scale = 1.0;
  /** Elements drawn by the last frame. */
  public int elementsDrawn;

  public GuiMap(Screen parent, Screen escape, MapProcessor mapProcessor, Entity player) {
    super(Component.m_237113_("World Map"));
    this.parent = parent;
    this.escape = escape;
    this.mapProcessor = mapProcessor;
    this.player = player;
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    ElementRenderInfo info = new ElementRenderInfo(player.m_9236_().m_46472_(), scale);
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(f_96543_ / 2.0F, f_96544_ / 2.0F, 0.0F);
    elementsDrawn = WorldMap.mapElementRenderHandler.render(ElementRenderLocation.WORLD_MAP, info, graphics,
        player.m_20185_(), player.m_20189_(), f_96543_, f_96544_, partialTick);
    graphics.m_280168_().m_85849_();
    if (!hiddenUI) super.m_88315_(graphics, mouseX, mouseY, partialTick);
  }

  /** Zooms in (delta > 0) or out by factors of two, between 1/64 and 16. */
  @Override
  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    scale = Math.max(1.0 / 64.0, Math.min(16.0, delta > 0 ? scale * 2.0 : scale / 2.0));
    return true;
  }

  @Override
  public void m_7379_() { f_96541_.m_91152_(escape); }
}
