/*
 * Exercises the SX2190 truck end to end on a booted Launcher. Each test places the truck item on
 * the floor, either through placed or after its own Launcher.boot. It then works the truck through
 * the player, client input fields, the control screen and ModNetwork packets. Results are read
 * from the level's entities, the player's chat messages, SimpleChannel.DELIVERED and the HUD
 * records in ForgeHooksClient. Most helpers read the host field, so a test must set it before
 * calling them.
 */
package me.lanralio.missiles.vehicle;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.Sx2190ClientEvents;
import me.lanralio.missiles.client.screen.Sx2190ControlScreen;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.network.*;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class Sx2190Test {
    /**
     * Set per test by placed or Launcher.boot; until then the helpers that read it throw
     * NullPointerException.
     */
    private Launcher host;

    /**
     * Keeps the level's own order; an empty result makes the callers' get(0) throw
     * IndexOutOfBoundsException.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return host.level.entities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The player uses the stack on the floor at (10, 0). */
    private InteractionResult place(ItemStack stack) {
        host.player.m_21008_(MAIN_HAND, stack);
        // Clicks the top face of the floor block at x 10, z 0; the third test shows a block at
        // (10, 65, 3) turns this into FAIL, so placement checks space beyond the clicked block.
        return host.player.useItemOn(MAIN_HAND, new BlockPos(10, Launcher.FLOOR, 0), Direction.UP);
    }

    private Sx2190Entity placed() {
        host = Launcher.boot();
        assertEquals(InteractionResult.CONSUME, place(new ItemStack(MissilesMod.SX2190_ITEM.get())));
        host.tick(5);
        return all(Sx2190Entity.class).get(0);
    }

    /**
     * Tests use this to load a missile (count 1) or to repair with iron (count 2, of which one is
     * left).
     */
    private void use(Entity entity, Item item, int count) {
        host.player.m_21008_(MAIN_HAND, new ItemStack(item, count));
        host.player.interactOn(entity, MAIN_HAND);
    }

    private String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Fills a fresh list through the item's own method with the client level; an item that
        // adds no line makes get(0) throw.
        stack.m_41720_().m_7373_(stack, host.client.f_91073_, lines, TooltipFlag.f_256752_);
        return lines.get(0).getString();
    }

    private Input keys() { return host.client.f_91074_.f_108618_; }

    /**
     * Holds the input field that makes the truck move along z at 1 for the given ticks, then 0;
     * the truck is still moving right after, which is why the third test ticks 30 more before
     * expecting speed 0.
     */
    private void drive(int ticks) {
        keys().f_108567_ = 1;
        host.tick(ticks);
        keys().f_108567_ = 0;
    }

    private Sx2190ControlScreen pressR() {
        // KeyMapping.press leaves one click pending, and the tick lets the client handlers consume
        // it.
        Sx2190ClientEvents.OPEN_LAUNCHER.press();
        host.tick();
        return assertInstanceOf(Sx2190ControlScreen.class, host.client.f_91080_);
    }

    /** Types the target (10, 64, z) into the screen; returns its LAUNCH button. */
    private AbstractWidget target(Sx2190ControlScreen screen, int z) {
        List<AbstractWidget> widgets = screen.m_6702_();
        // Treats the first three widgets as edit boxes for x, y and z in that order; any other
        // widget class makes the cast throw ClassCastException.
        for (int i = 0; i < 3; i++) ((EditBox) widgets.get(i)).m_94144_(Integer.toString(new int[] {10, 64, z}[i]));
        // The tick lets the screen react to the new text before widget 3, the launch button, is
        // handed back.
        host.tick();
        return widgets.get(3);
    }

    /** A launch request for (10, 64, z) as a client sends it, past the screen's own checks. */
    private void launch(Sx2190Entity truck, int z) {
        // Skipping the screen means only the receiving side's checks apply, and they produce the
        // chat messages the third test reads.
        ModNetwork.sendVehicleCommand(new VehicleCommandPacket(truck.m_19879_(), true, new BlockPos(10, 64, z)));
    }

    @Test
    void drivenTruckTurnsStopsAtAWallAndLetsTheDriverOutBeside() {
        Sx2190Entity truck = placed();
        // A wall three blocks high (y 64 to 66) across z 40, from x -10 to 40, in the truck's
        // path.
        for (int x = -10; x <= 40; x++) for (int y = 64; y < 67; y++) host.level.m_46597_(new BlockPos(x, y, 40), Blocks.f_50069_.m_49966_());
        // A use without sneaking seats the player; the second test shows a sneaking use opens the
        // screen instead.
        host.player.interactOn(truck, MAIN_HAND);
        keys().f_108567_ = 1;
        host.tick(30);
        assertTrue(SimpleChannel.DELIVERED.contains(new VehicleDrivePacket(truck.m_19879_(), 1, 0, false)));
        assertTrue(truck.m_20189_() > 3, "drove forward: " + truck);
        // With only forward held, x stays at 10.5, the centre of block x 10.
        assertEquals(10.5, truck.m_20185_(), 1.0E-6);
        keys().f_108566_ = 1;
        host.tick(10);
        keys().f_108566_ = 0;
        // Negative yaw goes with x growing past 10.6 here.
        assertTrue(truck.m_146908_() < -5 && truck.m_20185_() > 10.6, "turned left: " + truck);

        host.tick(100);
        Vec3 stopped = truck.m_20182_();
        host.tick(10);
        // After 100 more ticks the hull's far edge is held under 40.05 against the wall, and the
        // next 10 ticks move it less than 0.05 even though forward is still held.
        assertTrue(truck.hullBounds().f_82293_ < 40.05 && truck.m_20189_() > 25, "stopped at the wall: " + truck);
        assertEquals(0, stopped.m_82554_(truck.m_20182_()), 0.05);

        keys().f_108567_ = 0;
        host.player.m_8127_();
        assertNull(host.player.m_20202_());
        // A squared distance above 9 means more than 3 blocks from the truck.
        assertTrue(host.player.m_20238_(truck.m_20182_()) > 9 && host.level.m_45756_(host.player, host.player.m_20191_()));
    }

    @Test
    void sneakUseOpensTheScreenWhoseLaunchFiresANuclearMissileThenItIsReloaded() {
        Sx2190Entity truck = placed();
        host.player.m_20260_(true);
        host.player.interactOn(truck, MAIN_HAND);
        host.player.m_20260_(false);
        Sx2190ControlScreen screen = assertInstanceOf(Sx2190ControlScreen.class, host.client.f_91080_);
        AbstractWidget button = target(screen, 200);
        // Clicks one pixel inside the button's corner with mouse button 0, and the screen must
        // report it handled.
        assertTrue(screen.m_6375_(button.m_252754_() + 1, button.m_252907_() + 1, 0));
        assertEquals("Raising the launcher...", host.player.lastMessage());

        // Raising takes 100 ticks after the click: at 99 nothing has launched, the 100th spawns
        // the missile.
        host.tick(99);
        assertTrue(truck.deploying() && all(GuidedMissileEntity.class).isEmpty());
        host.tick();
        GuidedMissileEntity missile = all(GuidedMissileEntity.class).get(0);
        assertEquals(MissileVariant.SX2190_NUCLEAR, missile.missileVariant());
        // Target block (10, 64, 200) becomes its centre (10.5, 64.5, 200.5).
        assertEquals(new Vec3(10.5, 64.5, 200.5), missile.targetPosition());
        assertFalse(truck.loaded());
        assertTrue(SimpleChannel.DELIVERED.stream().anyMatch(CameraImpulsePacket.class::isInstance));
        double y = missile.m_20186_();
        host.tick(5);
        // More than 3 blocks of climb within 5 ticks.
        assertTrue(missile.m_20186_() > y + 3, "climbs away: " + missile);

        // A reload while the rail is still up is refused; picked up, the truck's item shows it
        // empty, and placed again it takes a missile.
        screen.m_7379_();
        use(truck, MissilesMod.SX2190_MISSILE_ITEM.get(), 1);
        assertEquals("The launcher is not ready", host.player.lastMessage());
        host.player.m_20260_(true);
        // A sneaking attack removes the truck as an item, unlike the plain hit in the fourth test,
        // which only costs health.
        host.player.attack(truck);
        host.player.m_20260_(false);
        assertTrue(truck.m_213877_());
        ItemStack item = all(ItemEntity.class).get(0).m_32055_();
        assertEquals("Empty", tooltip(item));
        assertEquals(InteractionResult.CONSUME, place(item.m_41777_()));
        Sx2190Entity again = all(Sx2190Entity.class).get(0);
        assertFalse(again.loaded());
        use(again, MissilesMod.SX2190_MISSILE_ITEM.get(), 1);
        assertEquals("Missile loaded", host.player.lastMessage());
        assertTrue(again.loaded() && host.player.m_21205_().m_41619_());
        assertEquals("Missile loaded", tooltip(again.m_142340_()));
    }

    @Test
    void placementNeedsClearanceAndLaunchesAreRefusedUntilReady() {
        host = Launcher.boot();
        ItemStack item = new ItemStack(MissilesMod.SX2190_ITEM.get());
        host.level.m_46597_(new BlockPos(10, 65, 3), Blocks.f_50069_.m_49966_());
        // The block at (10, 65, 3) sits over the floor, three blocks along z from the clicked
        // spot.
        assertEquals(InteractionResult.FAIL, place(item));
        host.level.m_7471_(new BlockPos(10, 65, 3), false);
        host.player.setCreative(true);
        assertEquals(InteractionResult.CONSUME, place(item));
        host.player.setCreative(false);
        // Creative placement leaves the stack count at 1.
        assertEquals(1, item.m_41613_());
        Sx2190Entity truck = all(Sx2190Entity.class).get(0);

        // Drive input from anyone but the driver moves nothing.
        ServerPlayer driver = new ServerPlayer(host.level, "Driver");
        host.level.m_7967_(driver);
        driver.interactOn(truck, MAIN_HAND);
        // Sent from the client while Driver holds the seat, so it is not driver input.
        ModNetwork.sendVehicleDrive(new VehicleDrivePacket(truck.m_19879_(), 1, 0, false));
        host.tick(5);
        assertEquals(0, truck.speed());
        // Driver leaves so the host player can take the seat.
        driver.m_8127_();

        host.player.interactOn(truck, MAIN_HAND);
        drive(20);
        Sx2190ControlScreen screen = pressR();
        launch(truck, 300);
        // A truck that is still moving after drive is refused first.
        assertEquals("Stop the truck on level ground before launching", host.player.lastMessage());
        host.tick(30);
        assertEquals(0, truck.speed());
        // At 40 blocks the screen's button is off and the server also refuses with its 64-block
        // minimum, so both sides check distance.
        assertFalse(target(screen, (int) truck.m_20189_() + 40).f_93623_);
        launch(truck, (int) truck.m_20189_() + 40);
        assertEquals("Target too close: at least 64 blocks away", host.player.lastMessage());
        launch(truck, 300);
        // The first valid request starts raising; the second, during the raise, is refused as not
        // ready.
        launch(truck, 300);
        assertEquals("The launcher is not ready", host.player.lastMessage());
        int told = host.player.messages().size();
        screen.m_7379_();
        launch(truck, 300);
        // Once m_7379_ has run on the screen, a further request adds no message at all.
        assertEquals(told, host.player.messages().size());
    }

    @Test
    void ironRepairsAndDestroyedItDropsIronAndMissile() {
        Sx2190Entity truck = placed();
        host.player.attack(truck);
        // A plain hit costs 1 health, 100 to 99.
        assertEquals(99, truck.health());
        use(truck, Items.f_42416_, 2);
        assertEquals(100, truck.health());
        // Only one of the two items is used while 1 point is missing.
        assertEquals(1, host.player.m_21205_().m_41613_());

        // 150 exceeds the 100 health; a fresh truck is loaded, as the second test's launch shows,
        // so it drops its missile along with 8 iron, in that order.
        truck.m_6469_(DamageSource.explosion(null), 150);
        assertTrue(truck.m_213877_());
        assertEquals(List.of("1 missiles:sx2190_nuclear_missile", "8 minecraft:iron_ingot"),
                all(ItemEntity.class).stream().map(drop -> drop.m_32055_().toString()).toList());
    }

    @Test
    void theDriverSeesTheDashboardInsteadOfTheHotbar() {
        Sx2190Entity truck = placed();
        host.player.interactOn(truck, MAIN_HAND);
        drive(10);
        // While driving, the HUD text carries the dashboard labels and the hotbar overlay is
        // skipped.
        assertTrue(ForgeHooksClient.hud.strings.containsAll(List.of("SX2190", "km/h", "MSSL")), ForgeHooksClient.hud.strings.toString());
        assertFalse(ForgeHooksClient.DRAWN_OVERLAYS.contains(VanillaGuiOverlay.HOTBAR.id()));
        host.player.m_8127_();
        // One tick after dismounting is enough for the hotbar to come back.
        host.tick();
        assertFalse(ForgeHooksClient.hud.strings.contains("SX2190"));
        assertTrue(ForgeHooksClient.DRAWN_OVERLAYS.contains(VanillaGuiOverlay.HOTBAR.id()));
    }
}
