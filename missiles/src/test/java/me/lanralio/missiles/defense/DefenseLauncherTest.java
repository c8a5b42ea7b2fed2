/*
 * Checks the SeaRAM, Patriot and networked defense launchers against missiles spawned as a strike
 * launcher would eject them. Helpers place and click blocks with fresh stacks, spawn missiles with
 * an optional defense network, tick until a condition holds, and count parts, interceptors and
 * delivered packets. The console helpers send command actions through the open menu. CramTest
 * reuses the placement and missile helpers statically.
 */
package me.lanralio.missiles.defense;

import static me.lanralio.missiles.MissilesMod.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import java.util.function.*;
import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.block.Mim104LauncherGeometry;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.*;
import net.minecraft.core.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class DefenseLauncherTest {
  /**
   * Missiles start at positive x and aim at BEYOND, 310 blocks past POS, so they pass over the
   * launcher.
   */
  static final BlockPos POS = new BlockPos(10, 64, 0), BEYOND = new BlockPos(-300, 64, 0);

  /** The player right-clicks the top of pos with a fresh item; returns that stack. */
  static ItemStack use(Launcher host, Supplier<Item> item, BlockPos pos) {
    // The stack is returned so callers can check from its count whether the click consumed it.
    ItemStack stack = new ItemStack(item.get());
    host.player.m_21008_(InteractionHand.MAIN_HAND, stack);
    click(host, pos);
    return stack;
  }

  static void click(Launcher host, BlockPos pos) { host.player.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP); }

  /** A missile launched as a strike launcher (of that network) launches one. */
  static GuidedMissileEntity missile(Launcher host, double x, double z, BlockPos target, UUID network) {
    GuidedMissileEntity m = new GuidedMissileEntity(GUIDED_MISSILE.get(), host.level);
    m.m_6034_(x, 70, z);
    m.configureVariant(MissileVariant.EXOCET_MM40_B3);
    m.configureTarget(target.m_123341_(), target.m_123342_(), target.m_123343_());
    // A null network marks the missile as hostile; a network id makes it belong to that network,
    // and that network's defenses hold fire.
    m.configureDefenseNetwork(network);
    m.initializeOffensiveLauncherEjection(new Vec3(0, 1, 0));
    host.level.m_7967_(m);
    return m;
  }

  /**
   * Returns how many ticks ran before done held, or max if it never did. The check runs before
   * each tick, so the result is 0 when it already holds.
   */
  static int until(Launcher host, int max, BooleanSupplier done) {
    int t = 0;
    for (; t < max && !done.getAsBoolean(); t++) host.tick();
    return t;
  }

  static long delivered(Class<?> type) { return SimpleChannel.DELIVERED.stream().filter(type::isInstance).count(); }

  static long interceptors(Launcher host) {
    return host.level.entities().stream().filter(e -> e instanceof GuidedMissileEntity m && m.isDefenseInterceptor()).count();
  }

  static int parts(Launcher host, BlockPos pos) {
    int n = 0;
    // The scan covers a 25 × 10 × 25 box around pos and counts only the parts whose controller is
    // pos.
    for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-12, 0, -12), pos.m_7918_(12, 9, 12)))
      if (host.level.m_7702_(p) instanceof DefenseLauncherPartBlockEntity part && part.controllerPos().equals(pos)) n++;
    return n;
  }

  /** Places a command console at pos on the network of the system at linked, and opens it. */
  static void console(Launcher host, BlockPos pos, BlockPos linked) {
    use(host, COMMAND_CONSOLE_ITEM, pos.m_7495_());
    // The link is used first on the system and then on the new console with the same stack; an
    // empty-hand click then opens the console.
    use(host, MONITOR_LINK_ITEM, linked);
    click(host, pos);
    host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    click(host, pos);
  }

  /** The console screen's switches: action 0 one system, 1 the network. */
  static void command(Launcher host, int action, boolean on, UUID node) {
    // The action goes to the menu the player has open, so a console must be open first.
    ModNetwork.sendCommandAction(new CommandActionPacket(host.player.f_36096_.f_38840_, action, node, on, BlockPos.f_121853_));
  }

  @Test
  void seaRamPopsACapAndInterceptsAHostileMissile() {
    Launcher host = Launcher.boot();
    use(host, DEFENSE_LAUNCHER_ITEM, POS.m_7495_());
    // A SeaRAM is made of 26 parts.
    assertEquals(26, parts(host, POS));
    assertEquals(1, use(host, DEFENSE_MISSILE_ITEM, POS).m_41613_());
    assertEquals("The launcher is full", host.player.lastMessage());

    GuidedMissileEntity threat = missile(host, 150, 0, BEYOND, null);
    // The debris packet comes before any interceptor exists, and an interceptor follows within 10
    // ticks.
    until(host, 60, () -> delivered(WeaponDebrisPacket.class) > 0);
    assertEquals(0, interceptors(host));
    assertTrue(until(host, 10, () -> interceptors(host) > 0) < 10);
    // Loading works from a part at offset (1, 1, 0), and the stack is used up.
    assertEquals(0, use(host, DEFENSE_MISSILE_ITEM, POS.m_7918_(1, 1, 0)).m_41613_());
    assertEquals("Interceptor loaded (21/21)", host.player.lastMessage());
    until(host, 600, () -> !threat.m_6084_());
    assertEquals(1, delivered(AirburstVisualPacket.class));
  }

  @Test
  void patriotRefusesABlockedFootprintAndReachesFarther() {
    Launcher host = Launcher.boot();
    // The sixth footprint cell for SOUTH is blocked, so placement keeps the stack and leaves POS
    // air.
    BlockPos cell = POS.m_121955_(Mim104LauncherGeometry.offsets(Direction.SOUTH).get(5));
    host.level.m_46597_(cell, Blocks.f_50069_.m_49966_());
    assertEquals(1, use(host, MIM104_LAUNCHER_ITEM, POS.m_7495_()).m_41613_());
    assertTrue(host.level.m_8055_(POS).m_60795_());
    host.level.m_7471_(cell, false);
    use(host, MIM104_LAUNCHER_ITEM, POS.m_7495_());
    assertEquals(Mim104LauncherGeometry.offsets(Direction.SOUTH).size(), parts(host, POS));
    GuidedMissileEntity threat = missile(host, 600, 0, BEYOND, null);
    // A threat 590 blocks out still draws an interceptor within 80 ticks, with no debris packet.
    assertTrue(until(host, 80, () -> interceptors(host) > 0) < 80);
    assertEquals(0, delivered(WeaponDebrisPacket.class));
    use(host, DEFENSE_MISSILE_ITEM, POS);
    assertEquals("Interceptor loaded (4/4)", host.player.lastMessage());
    until(host, 600, () -> !threat.m_6084_());
    assertEquals(1, delivered(AirburstVisualPacket.class));
  }

  @Test
  void launchersOfOneNetworkShareOutThreats() {
    Launcher host = Launcher.boot();
    BlockPos other = new BlockPos(10, 64, 6);
    use(host, DEFENSE_LAUNCHER_ITEM, POS.m_7495_());
    use(host, DEFENSE_LAUNCHER_ITEM, other.m_7495_());
    use(host, MONITOR_LINK_ITEM, POS);
    click(host, other);
    GuidedMissileEntity threat = missile(host, 150, 0, BEYOND, null);
    long most = 0;
    // This records the most interceptors in flight at once, until the threat dies or 600 ticks
    // pass.
    for (int t = 0; t < 600 && threat.m_6084_(); t++) { host.tick(); most = Math.max(most, interceptors(host)); }
    assertEquals(1, most);
  }

  @Test
  void redstoneOrAPausedNetworkHoldsFire() {
    Launcher host = Launcher.boot();
    use(host, DEFENSE_LAUNCHER_ITEM, POS.m_7495_());
    // A block set beside the launcher holds its fire.
    host.level.m_46597_(POS.m_7918_(2, 0, 0), Blocks.f_50330_.m_49966_());
    missile(host, 150, 0, BEYOND, null);
    host.tick(40);
    assertEquals(0, interceptors(host));

    host.level.m_7471_(POS.m_7918_(2, 0, 0), false);
    use(host, MONITOR_LINK_ITEM, POS);
    console(host, new BlockPos(-6, 64, 0), POS);
    // Action 1 with false pauses the whole network.
    command(host, 1, false, new UUID(0, 0));
    host.tick(40);
    assertEquals(0, interceptors(host));
    command(host, 1, true, new UUID(0, 0));
    // Turning the network back on resumes fire within 40 ticks.
    assertTrue(until(host, 40, () -> interceptors(host) > 0) < 40);
  }
}
