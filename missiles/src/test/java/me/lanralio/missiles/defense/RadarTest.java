/*
 * Covers the fixed radar block: its sweep turns 18 degrees every 10 ticks, it reports nearby
 * missiles to its network through DefenseNetworkCoordinator, and a console command stops both the
 * sweep and the reports. contacts() asks the coordinator for every tracked missile of a network at
 * the current game time, while trackedTargets returns only the hostile ones.
 */
package me.lanralio.missiles.defense;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.defense.DefenseLauncherTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RadarTest {
  static List<UUID> contacts(Launcher host, UUID network) { return DefenseNetworkCoordinator.trackedContacts(host.level, network, host.level.m_46467_()); }

  @Test
  void radarReportsMissilesToItsNetwork() {
    Launcher host = Launcher.boot();
    BlockPos cramPos = new BlockPos(30, 64, 20);
    use(host, RADAR_ITEM, POS.m_7495_());
    // The radar structure is made of 256 parts.
    assertEquals(256, parts(host, POS));
    RadarBlockEntity radar = (RadarBlockEntity) host.level.m_7702_(POS);
    float angle = radar.rotationDegrees(0);
    host.tick(10);
    assertEquals(angle + 18, radar.rotationDegrees(0), 1e-3);

    use(host, CRAM_ITEM, cramPos.m_7495_());
    use(host, MONITOR_LINK_ITEM, POS.m_7918_(0, 2, 0));
    click(host, cramPos);
    UUID network = radar.networkId();
    // Hostile missile 230 blocks out, aimed at the C-RAM.
    GuidedMissileEntity hostile = missile(host, 230, 20, cramPos, null);
    // This missile carries the radar's own network, so it should become a contact but never a
    // target.
    GuidedMissileEntity own = missile(host, -300, 0, new BlockPos(-900, 64, 0), network);
    // At 1100 blocks this one is beyond radar range and must appear in neither list.
    missile(host, 1100, 0, cramPos, null);
    host.tick(12);
    assertEquals(Set.of(hostile.m_20148_(), own.m_20148_()), Set.copyOf(contacts(host, network)));
    assertEquals(List.of(hostile.m_20148_()), DefenseNetworkCoordinator.trackedTargets(host.level, network, host.level.m_46467_()));
    host.tick(5);
    // Five more ticks let the C-RAM, which the link click put on the same network, raise its
    // warning for the hostile track.
    assertTrue(((CramBlockEntity) host.level.m_7702_(cramPos)).warning(), "a threat beyond the C-RAM's reach");
  }

  @Test
  void aDisabledRadarStopsAndReportsNothing() {
    Launcher host = Launcher.boot();
    use(host, RADAR_ITEM, POS.m_7495_());
    RadarBlockEntity radar = (RadarBlockEntity) host.level.m_7702_(POS);
    missile(host, 230, 0, POS, null);
    host.tick(12);
    // A radar that no link has joined reports nothing, even for a missile 230 blocks away.
    assertTrue(contacts(host, null).isEmpty());

    use(host, MONITOR_LINK_ITEM, POS);
    console(host, new BlockPos(-6, 64, 0), POS);
    // The command sent from the console at (-6, 64, 0) addresses this radar by its SystemControl
    // id; two ticks let it apply before the angle is sampled.
    command(host, 0, false, SystemControl.id(host.level, POS));
    host.tick(2);
    float angle = radar.rotationDegrees(0);
    host.tick(12);
    assertEquals(angle, radar.rotationDegrees(0));
    assertTrue(contacts(host, radar.networkId()).isEmpty());
  }
}
