// Stand-in for the world-map mod that the command map draws into: ElementRenderProvider, only what the mod uses.
package xaero.map.element.render;

/** Supplies the elements of one renderer for a pass. */
public abstract class ElementRenderProvider<E, C> {
  public abstract void begin(ElementRenderLocation location, C context);
  public abstract boolean hasNext(ElementRenderLocation location, C context);
  public abstract E getNext(ElementRenderLocation location, C context);
  public abstract void end(ElementRenderLocation location, C context);
}
