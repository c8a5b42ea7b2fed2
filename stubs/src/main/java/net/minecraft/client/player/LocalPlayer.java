// Stand-in for Minecraft 1.20.1, the host: LocalPlayer, only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player on the client. In this single-player host it mirrors the server's player: it takes
 * its id, place and look, and reads its item use from it; it rides the client's copy of its vehicle.
 */
public class LocalPlayer extends Player {
  /** The movement keys held. */
  public final Input f_108618_ = new Input();
  /** The same player on the server side, or null. */
  public final Player server;

  public LocalPlayer(ClientLevel level, Player server) {
    super(level, server == null ? "Player" : server.name());
    this.server = server;
    if (server != null) {
      m_20234_(server.m_19879_());
      m_20084_(server.m_20148_());
    }
    sync();
  }

  public void sync() {
    if (server == null) return;
    m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
    m_146922_(server.m_146908_());
    m_146926_(server.m_146909_());
    // A menu the server closed closes here too.
    if (server.f_36096_ == null) f_36096_ = null;
  }

  @Override public boolean m_6117_() { return server != null ? server.m_6117_() : super.m_6117_(); }
  @Override public ItemStack m_21211_() { return server != null ? server.m_21211_() : super.m_21211_(); }

  /** Closing the menu on the client closes it on the server too. */
  @Override
  public void m_6915_() {
    super.m_6915_();
    if (server != null && server.f_36096_ != null) server.m_6915_();
  }
}
