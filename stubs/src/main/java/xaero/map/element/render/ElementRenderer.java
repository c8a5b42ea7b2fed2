// Stand-in for the world-map mod that the command map draws into: ElementRenderer, only what the mod uses.
package xaero.map.element.render;

public abstract class ElementRenderer<E, C, R extends ElementRenderer<E, C, R>> {
}
