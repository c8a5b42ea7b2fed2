// Stand-in for the world-map mod that the command map draws into: ElementRenderLocation, only what the mod uses.
package xaero.map.element.render;

public class ElementRenderLocation {
}
