// Stand-in for the world-map mod that the command map draws into: MapElementRenderHandler, only what the mod uses.
package xaero.map.element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;
import xaero.map.element.render.ElementRenderer;
import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

/** The element renderers added to the map, drawn in order over it. */
public class MapElementRenderHandler {
  public final List<ElementRenderer<?, ?, ?>> renderers = new ArrayList<>();

  public void add(ElementRenderer<?, ?, ?> renderer) {
    renderers.add(renderer);
    renderers.sort(Comparator.comparingInt(ElementRenderer::getOrder));
  }

  /**
   * Draws every element of every renderer that renders here, placed relative to the map centre
   * (block x/z) at the given zoom on a screen of the given size. Returns how many were drawn.
   */
  public int render(ElementRenderLocation location, ElementRenderInfo info, GuiGraphics graphics,
      double centerX, double centerZ, int screenWidth, int screenHeight, float partialTick) {
    int drawn = 0;
    for (ElementRenderer<?, ?, ?> renderer : renderers) {
      drawn += draw(renderer, location, info, graphics, centerX, centerZ, screenWidth, screenHeight, partialTick);
    }
    return drawn;
  }

  private static <E, C, R extends ElementRenderer<E, C, R>> int draw(ElementRenderer<E, C, R> renderer,
      ElementRenderLocation location, ElementRenderInfo info, GuiGraphics graphics, double centerX,
      double centerZ, int screenWidth, int screenHeight, float partialTick) {
    if (!renderer.shouldRender(location, false)) return 0;
    MultiBufferSource.BufferSource buffer = graphics.m_280091_();
    MultiTextureRenderTypeRendererProvider textures = new MultiTextureRenderTypeRendererProvider();
    C context = renderer.getContext();
    int drawn = 0;
    renderer.preRender(info, buffer, textures, false);
    renderer.getProvider().begin(location, context);
    while (renderer.getProvider().hasNext(location, context)) {
      E element = renderer.getProvider().getNext(location, context);
      if (renderer.getReader().isHidden(element, context)
          || !renderer.getReader().isOnScreen(element, centerX, centerZ, screenWidth, screenHeight, info.scale, 1.0, 1.0, context, partialTick)) {
        continue;
      }
      double x = (renderer.getReader().getRenderX(element, context, partialTick) - centerX) * info.scale;
      double y = (renderer.getReader().getRenderZ(element, context, partialTick) - centerZ) * info.scale;
      if (renderer.renderElement(element, false, 0.0, 1.0F, x, y, info, graphics, buffer, textures)) drawn++;
    }
    renderer.getProvider().end(location, context);
    renderer.postRender(info, buffer, textures, false);
    return drawn;
  }
}
