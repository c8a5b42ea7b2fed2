// Stand-in for the world-map mod that the command map draws into: ElementRenderInfo, only what the mod uses.
package xaero.map.element.render;

public class ElementRenderInfo {
}
