// Stand-in for the world-map mod that the command map draws into: ElementRenderer, only what the mod uses.
package xaero.map.element.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

/** Draws one kind of map element; its provider lists them and its reader places them. */
public abstract class ElementRenderer<E, C, R extends ElementRenderer<E, C, R>> {
  protected final C context;
  protected final ElementRenderProvider<E, C> provider;
  protected final ElementReader<E, C, R> reader;

  protected ElementRenderer(C context, ElementRenderProvider<E, C> provider, ElementReader<E, C, R> reader) {
    this.context = context;
    this.provider = provider;
    this.reader = reader;
  }

  public C getContext() { return context; }
  public ElementRenderProvider<E, C> getProvider() { return provider; }
  public ElementReader<E, C, R> getReader() { return reader; }

  public abstract int getOrder();
  public abstract boolean shouldBeDimScaled();
  public abstract boolean shouldRender(ElementRenderLocation location, boolean shadow);
  public abstract void preRender(ElementRenderInfo info, MultiBufferSource.BufferSource buffer,
      MultiTextureRenderTypeRendererProvider provider, boolean shadow);
  public abstract void postRender(ElementRenderInfo info, MultiBufferSource.BufferSource buffer,
      MultiTextureRenderTypeRendererProvider provider, boolean shadow);
  public abstract void renderElementShadow(E element, boolean hovered, float optionalScale, double x, double y,
      ElementRenderInfo info, GuiGraphics graphics, MultiBufferSource.BufferSource buffer,
      MultiTextureRenderTypeRendererProvider provider);
  public abstract boolean renderElement(E element, boolean hovered, double depth, float optionalScale, double x,
      double y, ElementRenderInfo info, GuiGraphics graphics, MultiBufferSource.BufferSource buffer,
      MultiTextureRenderTypeRendererProvider provider);
}
