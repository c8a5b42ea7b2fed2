// Stand-in for the world-map mod that the command map draws into: ElementReader, only what the mod uses.
package xaero.map.element.render;

public abstract class ElementReader<E, C, R extends ElementRenderer<E, C, R>> {
}
