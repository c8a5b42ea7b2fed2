// Stand-in for Forge 47, the mod loader host: RenderPlayerEvent, only what the mod uses.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;

public class RenderPlayerEvent extends net.minecraftforge.eventbus.api.Event {
  private final Player player;

  public RenderPlayerEvent(Player player) { this.player = player; }

  public Player getEntity() { return player; }

  /** Posted before a player model is drawn; cancelling hides it. */
  public static class Pre extends RenderPlayerEvent {
    public Pre(Player player) { super(player); }
  }
}
