// Stand-in for the world-map mod that the command map draws into: ElementRenderProvider, only what the mod uses.
package xaero.map.element.render;

public abstract class ElementRenderProvider<E, C> {
}
