// Stand-in for the world-map mod that the command map draws into: ElementRenderLocation, only what the mod uses.
package xaero.map.element.render;

/** Where map elements are being drawn. */
public enum ElementRenderLocation { WORLD_MAP, WORLD_MAP_MENU }
