// Stand-in for Minecraft 1.20.1, the host: ServerPlayer, only what the mod uses.
package net.minecraft.server.level;

import java.util.OptionalInt;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The server side of the player. No connection: menus reach the client through Forge's NetworkHooks. */
public class ServerPlayer extends Player {
  /** server */
  public final MinecraftServer f_8924_;
  private int containerCounter;

  public ServerPlayer(ServerLevel level) { this(level, "Player"); }

  public ServerPlayer(ServerLevel level, String name) {
    super(level, name);
    this.f_8924_ = level.m_7654_();
  }

  /** serverLevel */
  public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

  /** nextContainerCounter: the id for the next menu opened (1..100, wrapping). */
  public int m_9217_() {
    containerCounter = containerCounter % 100 + 1;
    return containerCounter;
  }

  /** openMenu: builds the provider's menu and makes it the open one (no screen: NetworkHooks.openScreen shows that). */
  public OptionalInt m_5893_(MenuProvider provider) {
    if (provider == null) return OptionalInt.empty();
    if (f_36096_ != null) m_6915_();
    int id = m_9217_();
    AbstractContainerMenu menu = provider.m_7208_(id, m_150109_(), this);
    if (menu == null) return OptionalInt.empty();
    f_36096_ = menu;
    return OptionalInt.of(id);
  }

  /** Each tick the open menu is refreshed, or closed once it is no longer valid. */
  @Override public void m_8119_() {
    super.m_8119_();
    if (f_36096_ == null) return;
    // Here an invalid menu closes without a last refresh; Minecraft refreshes the menu each tick
    // before this check, then closes it.
    if (!f_36096_.m_6875_(this)) m_6915_();
    else f_36096_.m_38946_();
  }
}
