// Stand-in for the world-map mod that the command map draws into: WorldMapSession, only what the mod uses.
package xaero.map;

public class WorldMapSession {
}
