// Stand-in for the world-map mod that the command map draws into: ElementReader, only what the mod uses.
package xaero.map.element.render;

import net.minecraft.client.Minecraft;

/** Reads an element's place, boxes and menu texts. */
public abstract class ElementReader<E, C, R extends ElementRenderer<E, C, R>> {
  public abstract boolean isHidden(E element, C context);
  public abstract double getRenderX(E element, C context, float partialTick);
  public abstract double getRenderZ(E element, C context, float partialTick);
  public abstract boolean isInteractable(ElementRenderLocation location, E element);
  public abstract int getInteractionBoxLeft(E element, C context, float scale);
  public abstract int getInteractionBoxRight(E element, C context, float scale);
  public abstract int getInteractionBoxTop(E element, C context, float scale);
  public abstract int getInteractionBoxBottom(E element, C context, float scale);
  public abstract int getRenderBoxLeft(E element, C context, float scale);
  public abstract int getRenderBoxRight(E element, C context, float scale);
  public abstract int getRenderBoxTop(E element, C context, float scale);
  public abstract int getRenderBoxBottom(E element, C context, float scale);
  public abstract int getLeftSideLength(E element, Minecraft minecraft);
  public abstract boolean shouldScaleBoxWithOptionalScale();
  public abstract String getMenuName(E element);
  public abstract String getFilterName(E element);
  public abstract int getMenuTextFillLeftPadding(E element);
  public abstract int getRightClickTitleBackgroundColor(E element);
  public abstract boolean isOnScreen(E element, double centerX, double centerZ, int screenWidth, int screenHeight,
      double scale, double optionalScale, double scaleMultiplier, C context, float partialTick);
}
