// Stand-in for the world-map mod that the command map draws into: WorldMapSession, only what the mod uses.
package xaero.map;

/** The map session of the world being played; one exists once the world is joined. */
public class WorldMapSession {
  private static WorldMapSession current = new WorldMapSession();
  private final MapProcessor processor = new MapProcessor();

  public static WorldMapSession getCurrentSession() { return current; }

  public static void setCurrentSession(WorldMapSession session) { current = session; }

  public MapProcessor getMapProcessor() { return processor; }
}
