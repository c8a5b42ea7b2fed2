/*
 * Drives the command console's screen through its widgets. network builds a console and a loaded
 * strike launcher joined by a monitor link, then opens the screen. press clicks the visible widget
 * whose label starts with a given text, and launch chains row selection, target entry, ARM and
 * LAUNCH, returning the player's last chat message. The tests cover launch replies, distance and
 * blocked placement, standby and network pause, and state kept across a save and reload.
 * CommandMapTest reuses these helpers statically.
 */
package me.lanralio.missiles.command;

import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.screen.CommandScreen;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.menu.CommandMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class CommandConsoleTest {
    /**
     * The console and the launcher stand nine blocks apart on the z axis.
     */
    static final BlockPos CONSOLE = new BlockPos(0, 64, 4), LAUNCHER = new BlockPos(0, 64, -5);

    static void hold(Launcher host, Item item) {
        // A null item means an empty hand.
        host.player.m_21008_(InteractionHand.MAIN_HAND, item == null ? ItemStack.f_41583_ : new ItemStack((ItemLike) item));
    }

    static void use(Launcher host, Item item, BlockPos pos) {
        // The monitor link is not replaced while one is held, so the two clicks of a link pair use
        // the same stack; any other item is always a fresh stack.
        if (item != MissilesMod.MONITOR_LINK_ITEM.get() || !host.player.m_21205_().m_150930_(item)) hold(host, item);
        host.player.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** A console and a loaded strike launcher joined by one monitor link, the console's screen open. */
    static Launcher network() {
        Launcher host = Launcher.boot();
        // The order matters: both blocks are placed, then linked console-first, then the launcher
        // is loaded, and last an empty-hand use on the console opens the screen; 25 ticks let the
        // client catch up.
        use(host, MissilesMod.COMMAND_CONSOLE_ITEM.get(), CONSOLE.m_7495_());
        use(host, MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get(), LAUNCHER.m_7495_());
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), CONSOLE);
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), LAUNCHER);
        use(host, MissilesMod.C705_MISSILE_ITEM.get(), LAUNCHER);
        use(host, null, CONSOLE);
        host.tick(25);
        return host;
    }

    static GuiGraphics frame(Launcher host) {
        // Each call renders the open screen into a new GuiGraphics, so strings never build up
        // across frames.
        GuiGraphics g = new GuiGraphics();
        host.client.f_91080_.m_88315_(g, 0, 0, 0);
        return g;
    }

    static String drawn(Launcher host) {
        // Joining with "|" lets tests match whole row sequences such as "A  ON|B  ON|".
        return String.join("|", frame(host).strings);
    }

    static void shows(Launcher host, String text) {
        String screen = drawn(host);
        assertTrue(screen.contains(text), screen);
    }

    static void press(Launcher host, String label) {
        // The first widget that passes the flag check and whose label starts with the text is
        // clicked one pixel inside its corner; a prefix like "Strike" finds the "Strike launcher"
        // row.
        for (AbstractWidget w : host.client.f_91080_.m_6702_())
            if (w.f_93624_ && w.m_6035_().getString().startsWith(label)) {
                // A click that returns false fails the test as "inactive".
                assertTrue(w.m_6375_(w.m_252754_() + 1, w.m_252907_() + 1, 0), label + " inactive");
                return;
            }
        fail("no " + label);
    }

    /** Picks the system's row, types the target, arms and launches; returns the reply. */
    static String launch(Launcher host, String system, int x, int y, int z) {
        press(host, system);
        host.tick(1);
        int[] xyz = {x, y, z};
        int i = 0;
        // The edit boxes are filled with x, y, z in screen order; a fourth box would throw
        // ArrayIndexOutOfBoundsException.
        for (AbstractWidget w : host.client.f_91080_.m_6702_()) if (w instanceof EditBox box) box.m_94144_(String.valueOf(xyz[i++]));
        press(host, "ARM");
        host.tick(1);
        press(host, "LAUNCH");
        // Two ticks give the server's reply time to reach the player before it is read.
        host.tick(2);
        return host.player.lastMessage();
    }

    static long missiles(Launcher host) {
        return host.level.entities().stream().filter(e -> e instanceof GuidedMissileEntity).count();
    }

    @Test
    void consoleListsItsNetworkAndLaunchesFromItsPanel() {
        Launcher host = network();
        assertInstanceOf(CommandMenu.class, host.player.f_36096_);
        assertInstanceOf(CommandScreen.class, host.client.f_91080_);
        // A system's name and its status are separated by two spaces.
        shows(host, "ISD bridge console  ON|Strike launcher  ON|");
        assertEquals("Launch sequence started", launch(host, "Strike", 0, 64, 200));
        host.tick(40);
        assertEquals(1, missiles(host));
    }

    @Test
    void farPlayerBlockedPlacementOrdersOutsideTheEnvelopeAndABusyLauncherAreRefused() {
        Launcher host = network();
        hold(host, MissilesMod.SX2190_ITEM.get());
        // The truck stands at (15, 64, 12), near both the console and the player.
        host.player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(15, 63, 12), Direction.UP);
        Sx2190Entity truck = (Sx2190Entity) host.level.entities().stream().filter(e -> e instanceof Sx2190Entity).findFirst().orElseThrow();
        // The link is used on the console and then on the truck, which joins the truck to the
        // network; the missile is loaded next and the console reopened.
        use(host, MissilesMod.MONITOR_LINK_ITEM.get(), CONSOLE);
        host.player.interactOn(truck, InteractionHand.MAIN_HAND);
        hold(host, MissilesMod.SX2190_MISSILE_ITEM.get());
        host.player.interactOn(truck, InteractionHand.MAIN_HAND);
        use(host, null, CONSOLE);
        host.tick(25);
        // A target 48 blocks from the truck is refused as outside the envelope, while one 388
        // blocks out is accepted; repeating it at once finds the truck busy.
        assertEquals("Target outside launch envelope", launch(host, "SX2190", 15, 64, 60));
        assertEquals("Launch sequence started", launch(host, "SX2190", 15, 64, 400));
        assertEquals("Launcher unavailable or busy", launch(host, "SX2190", 15, 64, 400));
        host.tick(120);
        assertEquals(1, missiles(host));

        // At (0.5, 64, -12) the player is 16 blocks from the console, which closes the screen and
        // stops it from reopening.
        host.player.m_6034_(0.5, 64, -12);
        host.tick(1);
        assertNull(host.client.f_91080_);
        use(host, null, CONSOLE);
        assertNull(host.player.f_36096_);
        BlockPos blocked = new BlockPos(0, 64, -14);
        // A block set next to the cell where the console would go makes the placement fail, so
        // that cell stays air.
        host.level.m_46597_(blocked.m_122029_(), Blocks.f_50069_.m_49966_());
        use(host, MissilesMod.COMMAND_CONSOLE_ITEM.get(), blocked.m_7495_());
        assertTrue(host.level.m_8055_(blocked).m_60795_());
    }

    @Test
    void standbyAndNetworkPauseHoldTheLaunchers() {
        Launcher host = network();
        press(host, "Strike");
        host.tick(1);
        press(host, "SET STANDBY");
        host.tick(2);
        shows(host, "Strike launcher  STBY|");
        // In standby, no active widget reads "ARM LAUNCH".
        assertFalse(host.client.f_91080_.m_6702_().stream().anyMatch(w -> w.f_93623_ && w.m_6035_().getString().equals("ARM LAUNCH")));
        press(host, "ENABLE SYSTEM");
        host.tick(2);
        // The launch is accepted, but pausing the network right after it means no missile exists
        // 40 ticks later.
        assertEquals("Launch sequence started", launch(host, "Strike", 0, 64, 200));
        press(host, "NETWORK ON");
        host.tick(40);
        shows(host, "NETWORK STANDBY|ISD bridge console  STBY|Strike launcher  STBY|");
        assertEquals(0, missiles(host));
    }

    @Test
    void networkSurvivesSaveAndLoadAndLosesABrokenSystem() {
        Launcher host = network();
        press(host, "Strike");
        host.tick(1);
        press(host, "SET STANDBY");
        host.tick(2);
        press(host, "NETWORK ON");
        host.tick(2);
        DimensionDataStorage storage = host.level.m_8895_();
        // Saving and then unloading the data storage forces the network to be read back from saved
        // data.
        storage.m_78151_();
        storage.unload();
        host.tick(20);
        shows(host, "NETWORK STANDBY|ISD bridge console  STBY|Strike launcher  STBY|");
        host.level.playerBreak(host.player, LAUNCHER);
        host.tick(10);
        // Once the launcher is broken, its row is gone from the screen.
        assertFalse(drawn(host).contains("Strike launcher"));
    }
}
