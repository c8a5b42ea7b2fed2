/*
 * Checks how the monitor link item puts placed systems and spawned trucks on a shared defense
 * network, whose id the link keeps in its tag under "DefenseNetwork". A link is bound by clicking
 * a launcher part and then adds a radar. A second link copies the radar's network, and with the
 * m_20260_ flag set, clicking gives the radar a new network that is written back to that link. The
 * same link then adds both kinds of truck.
 */
package me.lanralio.missiles.defense;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.defense.DefenseLauncherTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import me.lanralio.missiles.block.entity.*;
import me.lanralio.missiles.entity.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class MonitorLinkTest {
  /**
   * Returns the network UUID that a successful link click wrote into the stack's tag.
   */
  static UUID network(ItemStack link) { return link.m_41783_().m_128342_("DefenseNetwork"); }

  @Test
  void monitorLinkJoinsSystemsAndTrucksToANetwork() {
    Launcher host = Launcher.boot();
    BlockPos radarPos = new BlockPos(10, 64, 20);
    use(host, DEFENSE_LAUNCHER_ITEM, POS.m_7495_());
    use(host, RADAR_ITEM, radarPos.m_7495_());
    ItemStack link = use(host, MONITOR_LINK_ITEM, new BlockPos(0, 63, 5));
    // Using the link on a plain block gives no message and leaves the stack without a tag, so
    // binding happens only through a system.
    assertTrue(host.player.messages().isEmpty() && !link.m_41782_());

    // A part cell is clicked rather than POS itself, so the part must resolve to its launcher's
    // network.
    click(host, POS.m_7918_(1, 2, 1));
    assertEquals("Linked to a new network", host.player.lastMessage());
    UUID network = ((DefenseLauncherBlockEntity) host.level.m_7702_(POS)).networkId();
    assertEquals(network, network(link));
    click(host, radarPos);
    assertEquals("Added to the monitor link's network", host.player.lastMessage());
    RadarBlockEntity radar = (RadarBlockEntity) host.level.m_7702_(radarPos);
    assertEquals(network, radar.networkId());

    ItemStack fresh = use(host, MONITOR_LINK_ITEM, radarPos);
    assertEquals("Monitor link copied this system's network", host.player.lastMessage());
    assertEquals(network, network(fresh));
    // With this flag set, the next click makes a new network for the radar instead of joining it,
    // and the link takes on that new id.
    host.player.m_20260_(true);
    click(host, radarPos);
    assertEquals("Linked to a new network", host.player.lastMessage());
    assertNotEquals(network, radar.networkId());
    assertEquals(radar.networkId(), network(fresh));

    host.player.m_20260_(false);
    use(host, SX2190_ITEM, new BlockPos(30, 63, 0));
    use(host, RENAULT_RADAR_ITEM, new BlockPos(30, 63, 30));
    host.player.m_21008_(InteractionHand.MAIN_HAND, fresh);
    int trucks = 0;
    // Each truck is interacted with before its id is checked in the same pass, so the count only
    // includes trucks that now carry the link's network; one of each kind gives the expected 2.
    for (Entity e : host.level.entities()) {
      if (e instanceof Sx2190Entity || e instanceof RenaultRadarEntity) host.player.interactOn(e, InteractionHand.MAIN_HAND);
      if (e instanceof Sx2190Entity t && network(fresh).equals(t.networkId()) || e instanceof RenaultRadarEntity r && network(fresh).equals(r.networkId())) trucks++;
    }
    assertEquals(2, trucks);
    assertEquals("Added to the monitor link's network", host.player.lastMessage());
  }
}
