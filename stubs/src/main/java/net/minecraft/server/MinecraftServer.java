// Stand-in for Minecraft 1.20.1, the host: MinecraftServer, only what the mod uses.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The server: its levels by dimension; a tick ticks each level. */
public class MinecraftServer {
  private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
  private int tickCount;

  /** Called by the ServerLevel constructor. */
  public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

  /** overworld */
  public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

  /** getLevel */
  public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }



  /** One server tick: every level ticks. */
  public void tick() {
    tickCount++;
    for (ServerLevel level : levels.values()) level.tick();
  }
}
