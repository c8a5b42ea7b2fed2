/*
 * Holds the client's copy of the command network. Snapshots from the server are accepted only for
 * the command menu that is open, and each contact's previous and newest positions are kept so map
 * markers can slide between reports. On each client tick, the state is reset and the map screen is
 * closed whenever no command menu is open. The tick also re-adds the map overlay when the world
 * map swaps its render handler, and sends drive input while the player rides the radar vehicle
 * entity. Two render handlers hide the player and the first-person hand during that ride.
 */
package me.lanralio.missiles.client.command;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import me.lanralio.missiles.command.SystemNode;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.menu.CommandMenu;
import me.lanralio.missiles.network.CommandSnapshotPacket;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.network.VehicleDrivePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xaero.map.WorldMap;
import xaero.map.element.MapElementRenderHandler;

@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandClient {
  // Moves a contact from its previous to its latest reported position over ten ticks.
  private record Motion(Vec3 start, Vec3 end, long tick) {
    Vec3 position(final double time) {
      // The blend fraction is clamped to 0..1, so at tick + 5 the result is halfway and from tick
      // + 10 onward it stays at end.
      return start.m_165921_(end, Mth.m_14008_((time - tick) / 10.0, 0.0, 1.0));
    }
  }

  /**
   * Container id -1 stands for no open console, and the empty node list leaves nodes() with
   * nothing to return until a matching packet arrives.
   */
  private static CommandSnapshotPacket snapshot =
      new CommandSnapshotPacket(-1, null, true, List.of());
  private static MapElementRenderHandler registered;
  private static final java.util.Map<java.util.UUID, Motion> MOTIONS = new HashMap<>();

  private CommandClient() {}

  public static void accept(final CommandSnapshotPacket packet) {
    final var player = Minecraft.m_91087_().f_91074_;
    // A packet whose container id differs from the open menu's is stale and is dropped without
    // touching the stored state.
    if (player == null || !(player.f_36096_ instanceof CommandMenu menu)
        || menu.f_38840_ != packet.containerId()) {
      return;
    }
    final var tick = player.m_9236_().m_46467_();
    final var live = new HashSet<java.util.UUID>();
    for (final var node : packet.nodes()) {
      if (!node.kind().contact()) {
        continue;
      }
      final var old = MOTIONS.get(node.id());
      live.add(node.id());
      // The new start is where the marker is drawn at this moment rather than the last report, so
      // a report that arrives mid-slide continues without a jump.
      MOTIONS.put(node.id(),
          new Motion(old == null ? node.position() : old.position(tick), node.position(), tick));
    }
    // Contacts missing from this packet lose their motion entry, which keeps MOTIONS bounded by
    // the latest snapshot.
    MOTIONS.keySet().retainAll(live);
    snapshot = packet;
  }

  public static java.util.List<SystemNode> nodes() {
    return snapshot.nodes();
  }

  public static boolean enabled() {
    return snapshot.enabled();
  }

  public static java.util.UUID network() {
    return snapshot.network();
  }

  public static Vec3 mapPosition(final SystemNode node, final float partialTick) {
    if (!node.kind().contact()) {
      return node.position();
    }
    final var minecraft = Minecraft.m_91087_();
    if (minecraft.f_91073_ == null) {
      return node.position();
    }
    // A client-side entity with this numeric id is used directly, interpolated by partialTick, but
    // only if its UUID matches the node's, so a reused numeric id cannot move the wrong marker.
    final var entity = minecraft.f_91073_.m_6815_(node.entityId());
    if (entity != null && entity.m_20148_().equals(node.id())) {
      return entity.m_20318_(partialTick);
    }
    final var motion = MOTIONS.get(node.id());
    return motion == null ? node.position()
        : motion.position(minecraft.f_91073_.m_46467_() + (double) partialTick);
  }

  public static boolean coverage = true;
  public static java.util.UUID selected;

  public static boolean active() {
    return Minecraft.m_91087_().f_91074_ != null
        && Minecraft.m_91087_().f_91074_.f_36096_ instanceof CommandMenu;
  }

  @SubscribeEvent
  public static void tick(final TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    final var minecraft = Minecraft.m_91087_();
    // The world map may recreate its handler, so the overlay is added again when it changes.
    if (WorldMap.mapElementRenderHandler != null
        && registered != WorldMap.mapElementRenderHandler) {
      registered = WorldMap.mapElementRenderHandler;
      registered.add(new CommandMapOverlay());
    }
    // Switching to another command menu empties the node list at once, so the last menu's nodes
    // are not shown while waiting for the new menu's first packet.
    if (minecraft.f_91074_ != null && minecraft.f_91074_.f_36096_ instanceof CommandMenu menu
        && snapshot.containerId() != menu.f_38840_) {
      snapshot = new CommandSnapshotPacket(menu.f_38840_, null, true, List.of());
    }
    if (minecraft.f_91074_ == null || !active()) {
      snapshot = new CommandSnapshotPacket(-1, null, true, List.of());
      selected = null;
      MOTIONS.clear();
      if (minecraft.f_91080_ instanceof CommandMapScreen) {
        minecraft.m_91152_(null);
      }
    }
    if (minecraft.f_91074_ != null && !minecraft.m_91104_()
        && minecraft.f_91074_.m_20202_() instanceof RenaultRadarEntity truck) {
      // While any screen is open, the packet carries zero for both inputs and true for the last
      // flag, whatever keys are held.
      final var paused = minecraft.f_91080_ != null;
      ModNetwork.sendVehicleDrive(new VehicleDrivePacket(truck.m_19879_(),
          paused ? 0.0F : minecraft.f_91074_.f_108618_.f_108567_,
          paused ? 0.0F : minecraft.f_91074_.f_108618_.f_108566_,
          paused || minecraft.f_91066_.f_92089_.m_90857_()));
    }
  }

  @SubscribeEvent
  public static void player(final RenderPlayerEvent.Pre event) {
    if (event.getEntity().m_20202_() instanceof RenaultRadarEntity) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void hand(final RenderHandEvent event) {
    final var player = Minecraft.m_91087_().f_91074_;
    if (player != null && player.m_20202_() instanceof RenaultRadarEntity) {
      event.setCanceled(true);
    }
  }
}
