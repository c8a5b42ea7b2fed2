/*
 * Checks the C-RAM: it spools up, fires two rounds at a time, spends ammunition and turns toward
 * an incoming missile, and an airburst marks the kill. It also holds fire for a blocked footprint,
 * for a missile on its own network and next to a block placed beside it. Setup uses the
 * DefenseLauncherTest helpers, so use returns the stack to show whether ammunition was taken.
 */
package me.lanralio.missiles.defense;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.defense.DefenseLauncherTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.entity.*;
import me.lanralio.missiles.network.AirburstVisualPacket;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class CramTest {
  /**
   * Only rounds on the server level are counted.
   */
  static long rounds(Launcher host) { return host.level.entities().stream().filter(e -> e instanceof CramRoundEntity).count(); }

  @Test
  void cramSpoolsUpAndShootsDownAHostileMissile() {
    Launcher host = Launcher.boot();
    use(host, CRAM_ITEM, POS.m_7495_());
    // A placed C-RAM is made of 99 parts that all point back to POS.
    assertEquals(99, parts(host, POS));
    CramBlockEntity cram = (CramBlockEntity) host.level.m_7702_(POS);
    // When the magazine is full the ammo stack keeps its count of 1.
    assertEquals(1, use(host, CRAM_AMMO_ITEM, POS).m_41613_());
    assertEquals("The C-RAM magazine is full", host.player.lastMessage());

    float yaw = cram.renderedYaw(0);
    GuidedMissileEntity threat = missile(host, 80, 0, POS, null);
    // The first rounds appear no earlier than tick 20, which is the spool-up.
    assertTrue(until(host, 40, () -> rounds(host) > 0) >= 20);
    assertEquals(2, rounds(host));
    // Two rounds fired take the magazine from 1200 to 1198.
    assertEquals(1198, cram.ammunition());
    assertNotEquals(yaw, cram.renderedYaw(0));
    until(host, 400, () -> !threat.m_6084_());
    assertEquals(1, delivered(AirburstVisualPacket.class));
    // Ammo can be loaded from a part three blocks above POS as well as from POS; a count of 0
    // means it was taken.
    assertEquals(0, use(host, CRAM_AMMO_ITEM, POS.m_7918_(0, 3, 0)).m_41613_());
    assertEquals("C-RAM reloaded (1200/1200 rounds)", host.player.lastMessage());
  }

  @Test
  void cramHoldsForBlockedGroundFriendsAndRedstoneAndCountsHits() {
    Launcher host = Launcher.boot();
    // A block at offset (2, 3, -2) blocks the footprint, so placement fails and POS stays air.
    host.level.m_46597_(POS.m_7918_(2, 3, -2), Blocks.f_50069_.m_49966_());
    use(host, CRAM_ITEM, POS.m_7495_());
    assertTrue(host.level.m_8055_(POS).m_60795_());
    host.level.m_7471_(POS.m_7918_(2, 3, -2), false);
    use(host, CRAM_ITEM, POS.m_7495_());
    use(host, MONITOR_LINK_ITEM, POS);
    UUID network = ((CramBlockEntity) host.level.m_7702_(POS)).networkId();

    GuidedMissileEntity own = missile(host, 80, 0, POS, network);
    host.tick(30);
    assertEquals(0, rounds(host));
    // Four hits from its own network leave the missile alive.
    for (int i = 0; i < 4; i++) own.takeCramHit(network);
    assertTrue(own.m_6084_());
    own.m_146870_();
    // With a block set beside POS, a missile with no network is not engaged either.
    host.level.m_46597_(POS.m_7918_(3, 0, 0), Blocks.f_50330_.m_49966_());
    GuidedMissileEntity threat = missile(host, 80, 0, POS, null);
    host.tick(30);
    assertEquals(0, rounds(host));
    for (int i = 0; i < 3; i++) threat.takeCramHit(network);
    // Three hits leave the Exocet alive, and the fourth destroys it with one airburst.
    assertTrue(threat.m_6084_(), "an Exocet takes 4 hits");
    threat.takeCramHit(network);
    assertEquals(1, delivered(AirburstVisualPacket.class));
  }
}
