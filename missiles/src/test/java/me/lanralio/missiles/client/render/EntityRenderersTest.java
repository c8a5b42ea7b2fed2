/*
 * Checks the entity renderers: the SX2190 truck and Renault radar show their node sets, and the
 * launched nuclear missile is aligned to its velocity and hidden past 72 blocks. A C-RAM round
 * renders its full vertex set. Entities are set up and driven on the server level through the
 * shared block-entity helpers, while the C-RAM round is taken from the client level and rendered
 * directly.
 */
package me.lanralio.missiles.client.render;

import static me.lanralio.missiles.client.render.BlockEntityRenderersTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Set;
import me.lanralio.gltfapi.api.client.GltfApi.Draw;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.CramRoundEntity;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.network.VehicleCommandPacket;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class EntityRenderersTest {
  /** The server's entities of a type (the game acts on these; the client draws its own view of them). */
  static <T extends Entity> List<T> all(Launcher host, Class<T> type) {
    // This filters the server level; tests that render an entity directly must take it from the
    // client's level instead.
    return host.level.entities().stream().filter(type::isInstance).map(type::cast).toList();
  }

  /** The player opens the truck's control screen (sneak-use) and sends its launch at (10, 64, 200). */
  static void launch(Launcher host, Sx2190Entity truck) {
    // Sneaking is turned on only for the interaction, so later clicks in the same test are not
    // sneak-uses.
    host.player.m_20260_(true);
    host.player.interactOn(truck, InteractionHand.MAIN_HAND);
    host.player.m_20260_(false);
    // The command packet names the truck by its entity id and carries the fixed target.
    ModNetwork.sendVehicleCommand(new VehicleCommandPacket(truck.m_19879_(), true, new BlockPos(10, 64, 200)));
  }

  @Test
  void trucksAndTheMissileTheyLaunchAreDrawnWithTheirState() {
    Launcher host = Launcher.boot();
    use(host, MissilesMod.SX2190_ITEM.get(), new BlockPos(10, 63, 0));
    use(host, MissilesMod.RENAULT_RADAR_ITEM.get(), new BlockPos(-20, 63, 0));
    List<Draw> drawn = frame(host, 5);
    Draw truck = only(of(drawn, "sx2190/"));
    assertEquals("loaded", truck.scene());
    // containsAll is used because the models animate more nodes than the ones checked here.
    assertTrue(truck.nodeRotations().keySet().containsAll(Set.of("launcher_loaded", "missile_loaded", "sprung_body_loaded", "wheel_2_right", "steer_0_left")));
    assertTrue(only(of(drawn, "renault")).nodeRotations().keySet().containsAll(Set.of("radar", "sprung_body", "wheel_2_right", "steer_0_left")));

    // Launched from its control screen: the truck is drawn empty, the missile from its third tick on, along its flight.
    launch(host, all(host, Sx2190Entity.class).get(0));
    // After 100 ticks the truck is already drawn empty, but the missile is not drawn yet.
    drawn = frame(host, 100);
    GuidedMissileEntity missile = all(host, GuidedMissileEntity.class).get(0);
    assertEquals("empty", only(of(drawn, "sx2190/")).scene());
    assertEquals(List.of(), of(drawn, "sx2190_nuclear"));
    // The model's local +Z axis, mapped through the draw's transform, must point along the
    // normalised velocity within 0.01.
    Vector3f axis = only(of(frame(host, 2), "sx2190_nuclear")).transform().transformDirection(new Vector3f(0, 0, 1)).normalize();
    Vec3 flight = missile.m_20184_().m_82541_();
    assertEquals(0, axis.distance((float) flight.f_82479_, (float) flight.f_82480_, (float) flight.f_82481_), 0.01);
    // Past 72 blocks from the camera only the distant flare shows, not the model.
    for (int i = 0; i < 200 && missile.m_20182_().m_82554_(host.player.m_20299_(1)) < 73; i++) host.tick();
    assertEquals(List.of(), of(frame(host, 1), "sx2190_nuclear"));
    // The missile is still alive, so the empty draw list comes from distance and not from removal.
    assertTrue(missile.m_6084_());
  }

  @Test
  void cramRoundsAreDrawnAsTracedShells() {
    Launcher host = Launcher.boot();
    BlockPos pos = new BlockPos(10, 64, 0);
    use(host, MissilesMod.CRAM_ITEM.get(), pos.m_7495_());
    // The threat is aimed at the C-RAM itself and starts 70 blocks away.
    threat(host, new Vec3(80, 70, 0), pos);
    host.tick(30);
    // The round comes from the client's level, because that is the copy the renderer draws.
    CramRoundEntity round = (CramRoundEntity) host.client.f_91073_.entities().stream().filter(CramRoundEntity.class::isInstance).findFirst().orElseThrow();
    MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    EntityRenderers.create(MissilesMod.CRAM_ROUND.get()).m_7392_(round, 0, 0, new PoseStack(), buffers, 0);
    assertEquals(360, buffers.vertexCount()); // shell, tracer and glow
  }
}
