/*
 * Places the Renault radar truck and checks its sweep, how it classifies missiles through
 * DefenseNetworkCoordinator, its console's command menu and snapshots, driving from the client and
 * the driver's HUD. Each test calls place() first, which fills the host and truck fields that
 * every other helper reads. Missiles from another network become threats, while missiles from the
 * truck's own network count only as contacts. A command sent from the console can put the network
 * on standby.
 */
package me.lanralio.missiles.vehicle;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.screen.CommandScreen;
import me.lanralio.missiles.command.SystemNode;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.menu.CommandMenu;
import me.lanralio.missiles.network.CommandActionPacket;
import me.lanralio.missiles.network.CommandSnapshotPacket;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.network.VehicleDrivePacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RenaultRadarTest {
    private Launcher host;
    private RenaultRadarEntity truck;

    /** Boots and places the radar truck from its item on the floor; the item is used up. */
    private void place() {
        host = Launcher.boot();
        ItemStack item = new ItemStack(MissilesMod.RENAULT_RADAR_ITEM.get());
        host.player.m_21008_(MAIN_HAND, item);
        // Using the item on the floor returns CONSUME and empties the stack; the truck is then
        // found as the first RenaultRadarEntity, and five ticks let it settle.
        assertEquals(InteractionResult.CONSUME, host.player.useItemOn(MAIN_HAND, new BlockPos(10, Launcher.FLOOR, 0), Direction.UP));
        assertTrue(item.m_41619_());
        truck = (RenaultRadarEntity) host.level.entities().stream().filter(RenaultRadarEntity.class::isInstance).findFirst().orElseThrow();
        host.tick(5);
    }

    /** A missile flying 40 blocks off toward a far target, launched by the given network. */
    private GuidedMissileEntity missile(UUID network) {
        GuidedMissileEntity missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), host.level);
        missile.m_6034_(40, 150, 40);
        missile.configureVariant(MissileVariant.values()[0]);
        // The network given here decides the classification: the truck's own id makes the missile
        // a contact only, any other id makes it a threat.
        missile.configureDefenseNetwork(network);
        missile.configureTarget(900, 64, 900);
        host.level.m_7967_(missile);
        return missile;
    }

    /** The player steps the given distance out from the console and right-clicks it. */
    private InteractionResult useConsole(double away) {
        // The console is part 0 of the truck; the player is moved along x by the given distance
        // and stays at its z.
        Entity console = truck.getParts()[0];
        host.player.m_6034_(console.m_20185_() + away, 64, console.m_20189_());
        return host.player.interactOn(console, MAIN_HAND);
    }

    private List<SystemNode> lastSnapshot() {
        return SimpleChannel.DELIVERED.stream().filter(CommandSnapshotPacket.class::isInstance)
                .map(p -> ((CommandSnapshotPacket) p).nodes()).reduce((a, b) -> b).orElseThrow();
    }

    private List<UUID> threats() { return DefenseNetworkCoordinator.trackedTargets(host.level, truck.networkId(), host.level.m_46467_()); }

    /** The player climbs in from the left side and holds W for the given ticks. */
    private void drive(int ticks) {
        host.player.m_6034_(truck.m_20185_() - 3, 64, truck.m_20189_());
        host.player.interactOn(truck, MAIN_HAND);
        // The interaction must have mounted the player on this truck.
        assertSame(truck, host.player.m_20202_());
        // Holding the client input at 1 is what the check at 682 sees as a forward value of 1 in
        // the VehicleDrivePacket; it is reset to 0 afterwards.
        host.client.f_91074_.f_108618_.f_108567_ = 1;
        host.tick(ticks);
        host.client.f_91074_.f_108618_.f_108567_ = 0;
    }

    @Test
    void placedRadarTurnsReportsAThreatToItsConsoleAndIsDriven() {
        place();
        float sweep = truck.radarRotation(1);
        host.tick(10);
        // The truck's sweep also turns 18 degrees every 10 ticks, like the fixed radar.
        assertEquals(sweep + 18, truck.radarRotation(1), 1.0E-3);

        GuidedMissileEntity missile = missile(UUID.randomUUID());
        host.tick(10);
        assertEquals(List.of(missile.m_20148_()), threats());
        useConsole(1.5);
        assertInstanceOf(CommandMenu.class, host.player.f_36096_);
        assertInstanceOf(CommandScreen.class, host.client.f_91080_);
        host.tick(10);
        List<SystemNode> nodes = lastSnapshot();
        // The snapshot must list the truck as SCANNING and the missile as a THREAT node with its
        // UUID.
        assertTrue(nodes.stream().anyMatch(n -> n.kind() == SystemNode.Kind.RENAULT && n.status().equals("SCANNING")), nodes.toString());
        assertTrue(nodes.stream().anyMatch(n -> n.kind() == SystemNode.Kind.THREAT && n.id().equals(missile.m_20148_())), nodes.toString());
        // The screen is closed before driving so that input reaches the vehicle.
        host.client.f_91080_.m_7379_();

        drive(30);
        assertTrue(SimpleChannel.DELIVERED.contains(new VehicleDrivePacket(truck.m_19879_(), 1, 0, false)));
        // Placed at z = 0, the truck has to pass z = 3 after 30 ticks of forward input.
        assertTrue(truck.m_20189_() > 3, "drove forward: " + truck);
    }

    @Test
    void ownMissilesAreContactsOnlyAndAPausedNetworkStopsTheRadar() {
        place();
        GuidedMissileEntity own = missile(truck.networkId());
        host.tick(10);
        assertEquals(List.of(own.m_20148_()), DefenseNetworkCoordinator.trackedContacts(host.level, truck.networkId(), host.level.m_46467_()));
        assertTrue(threats().isEmpty());

        // From 8 blocks away the console answers PASS and opens no menu; from 1.5 blocks it opens
        // one.
        assertEquals(InteractionResult.PASS, useConsole(8));
        assertNull(host.player.f_36096_);
        useConsole(1.5);
        // The command is sent with the open menu's container id and the truck's UUID; the checks
        // below show it stops the radar.
        ModNetwork.sendCommandAction(new CommandActionPacket(host.player.f_36096_.f_38840_, 1, truck.m_20148_(), false, BlockPos.f_121853_));
        host.tick(20);
        float sweep = truck.radarRotation(1);
        missile(UUID.randomUUID());
        host.tick(20);
        assertEquals(sweep, truck.radarRotation(1));
        assertFalse(truck.radarActive());
        assertTrue(threats().isEmpty());
        // The stopped radar keeps its angle, tracks no new threat and is listed as STANDBY.
        assertTrue(lastSnapshot().stream().anyMatch(n -> n.kind() == SystemNode.Kind.RENAULT && n.status().equals("STANDBY")));
    }

    @Test
    void theDriverSeesTheRadarDashboardAndNoHand() {
        place();
        drive(10);
        // While driving, the HUD shows the dashboard text and no hand is drawn.
        assertTrue(ForgeHooksClient.hud.strings.containsAll(List.of("RENAULT TRM", "SCAN", "km/h")), ForgeHooksClient.hud.strings.toString());
        assertFalse(ForgeHooksClient.handDrawn);
        host.player.m_8127_();
        host.tick();
        // After m_8127_ and one tick, the dashboard text is gone and the hand is drawn again.
        assertFalse(ForgeHooksClient.hud.strings.contains("RENAULT TRM"));
        assertTrue(ForgeHooksClient.handDrawn);
    }
}
