/*
 * Places, loads, programs and fires the offensive launcher; the static helpers here are also used
 * by the other strike tests. place uses the launcher item and returns the controller at AT. use
 * holds an item (or nothing) and right-clicks a block top. An empty-hand use on a part opens the
 * menu and screen that program fills in, and a redstone block under a ground part starts the fire
 * sequence. launch chains these steps and expects no missile during the 24-tick aim and one on the
 * 25th tick.
 */
package me.lanralio.missiles.strike;

import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.OffensiveLauncherBlock;
import me.lanralio.missiles.block.entity.*;
import me.lanralio.missiles.client.screen.OffensiveLauncherScreen;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.menu.OffensiveLauncherMenu;
import me.lanralio.missiles.network.*;
import net.minecraft.client.gui.components.*;
import net.minecraft.core.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class OffensiveLauncherTest {
    /**
     * AT is the controller position that every strike test shares; PART is a part cell derived
     * from it, through which missiles are loaded and binoculars linked.
     */
    static final BlockPos AT = new BlockPos(0, 64, 4), PART = AT.m_7494_();

    static OffensiveLauncherBlockEntity place(Launcher host, BlockPos at) {
        use(host, MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get(), at.m_7495_());
        // The cast passes a null through, so a failed placement returns null, as checked at 537.
        return (OffensiveLauncherBlockEntity) host.level.m_7702_(at);
    }

    /** The player right-clicks the block's top with the item (null: empty hand). */
    static void use(Launcher host, Item item, BlockPos pos) {
        host.player.m_21008_(InteractionHand.MAIN_HAND, item == null ? ItemStack.f_41583_ : new ItemStack(item));
        host.player.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** Types the target into the open screen and presses its program button. */
    static void program(Launcher host, int x, int y, int z) {
        // Needs the launcher screen to be open; the first three EditBoxes are taken as x, y and z,
        // in that order.
        var widgets = host.client.f_91080_.m_6702_();
        var fields = widgets.stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
        for (int i = 0; i < 3; i++) fields.get(i).m_94144_(Integer.toString(new int[] {x, y, z}[i]));
        ((Button) widgets.stream().filter(w -> w.m_6035_().getString().equals("Program Target")).findFirst().orElseThrow()).m_5691_();
    }

    static long missiles(Launcher host) { return host.level.entities().stream().filter(e -> e instanceof GuidedMissileEntity).count(); }

    /** Places a launcher, loads the missile, programs tube 1 from the screen, powers a ground part: one missile flies. */
    static GuidedMissileEntity launch(Launcher host, Item missile, int x, int y, int z) {
        place(host, AT);
        use(host, missile, PART);
        // An empty-hand use on a part opens the menu and screen that program() writes into.
        use(host, null, PART);
        program(host, x, y, z);
        host.level.m_46597_(AT.m_7495_().m_122012_().m_122012_(), Blocks.f_50330_.m_49966_()); // under the part at AT - 2z
        host.tick(24);
        assertEquals(0, missiles(host)); // aiming
        host.tick(1);
        return launched(host);
    }

    static GuidedMissileEntity launched(Launcher host) {
        // Returns the first missile entity in the level and throws if there is none.
        return (GuidedMissileEntity) host.level.entities().stream().filter(e -> e instanceof GuidedMissileEntity).findFirst().orElseThrow();
    }

    @Test
    void placedLoadedProgrammedAndPoweredLauncherFiresAGuidedMissile() {
        Launcher host = Launcher.boot();
        GuidedMissileEntity missile = launch(host, MissilesMod.EXOCET_MM40_B3_ITEM.get(), 0, 64, 300);
        for (BlockPos offset : OffensiveLauncherBlock.partOffsets())
            assertEquals(AT, ((DefenseLauncherPartBlockEntity) host.level.m_7702_(AT.m_121955_(offset))).controllerPos());
        // The first load reads 1/8, so the launcher holds eight missiles.
        assertEquals("[action bar] Missile loaded (1/8)", host.player.messages().get(0).toString());
        assertInstanceOf(OffensiveLauncherMenu.class, host.player.f_36096_);
        assertInstanceOf(OffensiveLauncherScreen.class, host.client.f_91080_);
        // The programmed block (0, 64, 300) becomes the target at its centre, 0.5 / 64.5 / 300.5.
        assertEquals(new Vec3(0.5, 64.5, 300.5), missile.targetPosition());
        assertEquals(MissilesMod.LAUNCH_SOUND.get(), host.level.sounds.get(host.level.sounds.size() - 1).sound());
        // The single missile has left, so the count drops to 0.
        assertEquals(0, ((OffensiveLauncherBlockEntity) host.level.m_7702_(AT)).loadedMissileCount());
    }

    @Test
    void placementLoadingAndFiringFollowTheirLimits() {
        Launcher host = Launcher.boot();
        host.level.m_46597_(AT.m_7918_(1, 5, 1), Blocks.f_50069_.m_49966_()); // blocks a part cell
        // One occupied part cell makes placement fail: no part is left at PART and the launcher
        // drops as an item.
        assertNull(place(host, AT));
        assertTrue(host.level.m_8055_(PART).m_60795_());
        assertEquals(MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get(), host.level.drops.get(0).stack().m_41720_()); // broke itself

        host = Launcher.boot();
        OffensiveLauncherBlockEntity launcher = place(host, AT);
        use(host, MissilesMod.DEFENSE_MISSILE_ITEM.get(), AT);
        use(host, MissilesMod.SX2190_MISSILE_ITEM.get(), AT);
        assertEquals(1, host.player.m_21205_().m_41613_());
        // Defense and SX2190 missiles are not accepted: the stack stays at 1 and no message is
        // sent.
        assertTrue(host.player.messages().isEmpty());
        for (int i = 0; i < 9; i++) use(host, MissilesMod.C705_MISSILE_ITEM.get(), AT);
        // Nine uses fill all eight tubes, and the ninth is refused with the message below.
        assertEquals(8, launcher.loadedMissileCount());
        assertEquals("All launch tubes are loaded", host.player.lastMessage());

        // Redstone under the controller: only programmed tubes fire, each after a 24-tick aim and a 12-tick cooldown.
        use(host, null, AT);
        program(host, 0, 64, 300);
        program(host, 0, 64, 300);
        host.level.m_46597_(AT.m_7495_(), Blocks.f_50330_.m_49966_());
        // Two programmed tubes: the first missile appears at tick 25, the second after a 12-tick
        // cooldown and another 24-tick aim, at tick 61, so 60 ticks show one and 61 show two.
        host.tick(60);
        assertEquals(1, missiles(host));
        host.tick(1);
        assertEquals(2, missiles(host));
        host.tick(100);
        // The six loaded tubes that were never programmed do not fire.
        assertEquals(2, missiles(host));
    }

    @Test
    void targetIsRefusedWithoutTheMenuAtThatBlockForAFarPlayerOrAnOutOfWorldTarget() {
        Launcher host = Launcher.boot();
        OffensiveLauncherBlockEntity launcher = place(host, AT), other = place(host, AT.m_7918_(6, 0, 0));
        // With no menu open, the target packet is ignored.
        ModNetwork.sendLauncherTarget(new SaveLauncherTargetPacket(AT, 0, 5, 64, 5)); // no menu open
        use(host, null, AT);
        // The menu is open for AT, so a packet naming the other launcher is refused.
        ModNetwork.sendLauncherTarget(new SaveLauncherTargetPacket(other.m_58899_(), 0, 5, 64, 5));
        // An x of 30,000,000 and a y of 577 are both rejected as out of the world.
        program(host, 30_000_000, 64, 5);
        program(host, 5, 577, 5);
        // The player stands 10.1 blocks from AT's centre at z 4.5, which is too far; 9.9 at 576 is
        // accepted.
        host.player.m_6034_(0.5, 64, 4.5 - 10.1);
        program(host, 5, 64, 5);
        for (int slot = 0; slot < 8; slot++) assertFalse(launcher.programmed(slot) || other.programmed(slot));
        host.player.m_6034_(0.5, 64, 4.5 - 9.9);
        program(host, 5, 64, 5);
        // The accepted target ends up in slot 3.
        assertTrue(launcher.programmed(3));
    }
}
