// Stand-in for Forge 47, the mod loader host: ForgeChunkManager, only what the mod uses.
package net.minecraftforge.common.world;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class ForgeChunkManager {
  /** A chunk kept loaded on behalf of an entity. */
  public record Ticket(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean ticking) {}

  /** Host record: the tickets held now (chunks are never unloaded here; the tickets are only kept). */
  public static final Set<Ticket> TICKETS = new LinkedHashSet<>();

  /** Returns true when the ticket was added (add) or released (!add). */
  public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ,
      boolean add, boolean ticking) {
    Ticket ticket = new Ticket(level, modId, owner.m_20148_(), chunkX, chunkZ, ticking);
    return add ? TICKETS.add(ticket) : TICKETS.remove(ticket);
  }
}
