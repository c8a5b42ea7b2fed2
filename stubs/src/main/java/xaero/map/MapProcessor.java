// Stand-in for the world-map mod that the command map draws into: MapProcessor, only what the mod uses.
package xaero.map;

/** The map's data for the current world; nothing is kept here. */
public class MapProcessor {}
