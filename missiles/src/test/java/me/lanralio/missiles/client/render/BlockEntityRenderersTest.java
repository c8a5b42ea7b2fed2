/*
 * Checks that each placed block's renderer issues glTF draws with the scene name and animated
 * nodes that its current state implies. Blocks are placed by a right-click with the item, and
 * frame then runs the host's ticks. It captures from the shared static GltfApi.DRAWS list only
 * what the final tick drew. of and only narrow that capture to one model by path fragment before
 * the assertions. The other two render tests import these helpers statically.
 */
package me.lanralio.missiles.client.render;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfApi.Draw;
import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class BlockEntityRenderersTest {
  /** The player right-clicks the top of the block at pos holding the item. */
  static void use(Launcher host, Item item, BlockPos pos) {
    host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    host.player.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
  }

  /** Runs ticks; returns what the last tick's frame drew. */
  static List<Draw> frame(Launcher host, int ticks) {
    // ticks includes the captured final tick, so frame(host, 1) runs no ticks here and only the
    // one below.
    host.tick(ticks - 1);
    // The draw list and the client's drawn label strings are both cleared just before the last
    // tick, so draws from earlier ticks never reach the result.
    GltfApi.DRAWS.clear();
    host.client.f_91062_.drawn.clear();
    host.tick();
    // The copy keeps the returned list fixed when a later frame clears the shared static list.
    return List.copyOf(GltfApi.DRAWS);
  }

  /** The draws of models whose path contains the name. */
  static List<Draw> of(List<Draw> draws, String model) {
    // This is a substring match, so callers pick distinctive fragments: "sx2190/" matches the
    // truck's model but not "sx2190_nuclear".
    return draws.stream().filter(d -> d.model().m_135815_().contains(model)).toList();
  }

  static Draw only(List<Draw> draws) {
    // The draws are passed as the failure message, so a wrong count shows what did match.
    assertEquals(1, draws.size(), draws.toString());
    return draws.get(0);
  }

  static float yawDegrees(Quaternionf rotation) {
    // In YXZ order the y component holds the yaw, which comes back in radians and is converted
    // here.
    return (float) Math.toDegrees(rotation.getEulerAnglesYXZ(new Vector3f()).y);
  }

  /** A hostile missile as a launcher sends one: out of its tube toward the target. */
  static GuidedMissileEntity threat(Launcher host, Vec3 from, BlockPos target) {
    // Unlike DefenseLauncherTest.missile, this sets no defense network and places the missile with
    // a different setter.
    GuidedMissileEntity m = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), host.level);
    m.m_146884_(from);
    m.configureVariant(MissileVariant.EXOCET_MM40_B3);
    m.configureTarget(target.m_123341_(), target.m_123342_(), target.m_123343_());
    m.initializeOffensiveLauncherEjection(new Vec3(0, 1, 0));
    host.level.m_7967_(m);
    return m;
  }

  @Test
  void eachPlacedBlockIsDrawnEachFrameWithTheSceneAndNodesItsStateGives() {
    Launcher host = Launcher.boot();
    Item[] items = {MissilesMod.DEFENSE_LAUNCHER_ITEM.get(), MissilesMod.MIM104_LAUNCHER_ITEM.get(), MissilesMod.MK4B_ITEM.get(),
        MissilesMod.CRAM_ITEM.get(), MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get(), MissilesMod.RADAR_ITEM.get(), MissilesMod.COMMAND_CONSOLE_ITEM.get()};
    // The seven blocks sit 20 blocks apart along x, at x = 20, 40, … 140, so no two footprints
    // overlap; the fifth, the strike launcher, lands at x 100.
    for (int i = 0; i < items.length; i++) use(host, items[i], new BlockPos(20 + 20 * i, 63, 0));
    // Both missiles are used on x 100, which is the strike launcher placed at i = 4.
    use(host, MissilesMod.C705_MISSILE_ITEM.get(), new BlockPos(100, 64, 0));
    use(host, MissilesMod.EXOCET_MM40_B3_ITEM.get(), new BlockPos(100, 64, 0));

    List<Draw> drawn = frame(host, 1);
    // The launcher model animates only its pivot and launcher nodes.
    assertEquals(Set.of("Pivot", "Launcher"), only(of(drawn, "launcher.gltf")).nodeRotations().keySet());
    assertEquals(21, of(drawn, "interceptor_tip").size()); // it starts full, every tube capped
    assertEquals(21, of(drawn, "searam_cap").size());
    // The scene name carries the load: "ammo_4" and "loaded_13" match the "4/4" and "13/13" labels
    // in the next test.
    assertEquals("ammo_4", only(of(drawn, "mim104")).scene());
    Draw mk4b = only(of(drawn, "mk4b"));
    assertEquals("loaded_13", mk4b.scene());
    assertEquals(Set.of("yaw_13", "pitch_13"), mk4b.nodeRotations().keySet());
    assertEquals(Set.of("yaw", "pitch", "barrels"), only(of(drawn, "centurion_cram")).nodeRotations().keySet());
    assertEquals(Set.of("PlatTank_3", "GunPost_1"), only(of(drawn, "offense_launcher")).nodeRotations().keySet());
    assertEquals(1, of(drawn, "c705").size());
    assertEquals(1, of(drawn, "exocet").size());
    only(of(drawn, "bridge_console"));
    // The player keeps the default view here, so no load label is drawn.
    assertTrue(host.client.f_91062_.drawn.isEmpty(), "no launcher is looked at");

    // The dish turns 1.8 degrees a tick.
    float before = yawDegrees(only(of(frame(host, 1), "radar")).nodeRotations().get("top"));
    float after = yawDegrees(only(of(frame(host, 10), "radar")).nodeRotations().get("top"));
    assertEquals(18, ((after - before) % 360 + 360) % 360, 0.01);
  }

  @Test
  void aLookedAtLauncherShowsItsLoadOverItUntilThePlayerLooksAway() {
    List<Item> items = List.of(MissilesMod.DEFENSE_LAUNCHER_ITEM.get(), MissilesMod.MIM104_LAUNCHER_ITEM.get(), MissilesMod.MK4B_ITEM.get(),
        MissilesMod.CRAM_ITEM.get(), MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get());
    // Labels are matched to items by index; the strike launcher starts empty, hence "0/8".
    List<String> labels = List.of("21/21", "4/4", "13/13", "1200/1200", "0/8");
    for (int i = 0; i < items.size(); i++) {
      // Each item gets a fresh host, so only one launcher is ever in view.
      Launcher host = Launcher.boot();
      host.player.m_146926_(30); // looks down at one of its parts
      use(host, items.get(i), new BlockPos(0, 63, 4));
      frame(host, 1);
      assertEquals(List.of(labels.get(i)), host.client.f_91062_.drawn);
      host.player.m_146922_(180); // turns around
      frame(host, 1);
      assertEquals(List.of(), host.client.f_91062_.drawn);
    }
  }

  @Test
  void theMk4bDrawsTheSceneOfItsLoadAsItFiresAndIsReloaded() {
    Launcher host = Launcher.boot();
    BlockPos pos = new BlockPos(10, 64, 0);
    use(host, MissilesMod.MK4B_ITEM.get(), pos.m_7495_());
    // The threat starts at x 400 and flies toward x 300, so the mount at x 10 must turn to follow
    // it.
    threat(host, new Vec3(400, 70, 0), new BlockPos(300, 64, 0));
    // The Mk4b's draw is picked by its "loaded_" scene prefix rather than by model path.
    Predicate<Draw> launcher = d -> d.scene() != null && d.scene().startsWith("loaded_");
    Draw aimed = only(frame(host, 80).stream().filter(launcher).toList());
    // After one shot the count drops from 13 to 12, and the yaw node's name follows the count.
    assertEquals("loaded_12", aimed.scene());
    assertTrue(Math.abs(yawDegrees(aimed.nodeRotations().get("yaw_12"))) > 30, "turned to the threat");
    use(host, MissilesMod.DEFENSE_MISSILE_ITEM.get(), pos);
    // Using one defense missile on the mount brings the scene back to "loaded_13".
    assertEquals("loaded_13", only(frame(host, 1).stream().filter(launcher).toList()).scene());
  }
}
