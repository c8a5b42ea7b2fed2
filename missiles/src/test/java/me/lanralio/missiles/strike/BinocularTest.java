/*
 * Tests firing a launcher remotely with the binocular. Using it on a launcher part stores the
 * launcher's position and dimension in the item's tag; using it in the air zooms, and a left click
 * then sends a BinocularFirePacket for the block in sight. The server either fires the linked
 * launcher at that block or answers with the reason it refuses: unlinked, busy or empty, target
 * out of sight, launcher gone, or another dimension. The helpers build on OffensiveLauncherTest,
 * so they share its AT and PART.
 */
package me.lanralio.missiles.strike;

import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.network.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class BinocularTest {
    /**
     * Shares the controller position with OffensiveLauncherTest so that its PART and placement
     * helpers line up.
     */
    static final BlockPos AT = OffensiveLauncherTest.AT;

    /** Places a launcher with one Exocet, links a binocular to it through a part, looks east at (100, 63, 0). */
    static ItemStack setUp(Launcher host) {
        OffensiveLauncherTest.place(host, AT);
        OffensiveLauncherTest.use(host, MissilesMod.EXOCET_MM40_B3_ITEM.get(), AT);
        OffensiveLauncherTest.use(host, MissilesMod.BINOCULAR_ITEM.get(), OffensiveLauncherTest.PART);
        // A yaw of -90 faces east, as the javadoc says.
        host.player.m_146922_(-90);
        // atan(1.62 / 100) is about 0.93 degrees of downward pitch: a line that drops 1.62 over
        // 100 blocks east, which is how the javadoc's block (100, 63, 0) ends up in sight.
        host.player.m_146926_((float) Math.toDegrees(Math.atan(1.62 / 100)));
        // Returns the held stack, which now carries the link tag written at 267.
        return host.player.m_21205_();
    }

    /** Zooms (use in the air), lets a frame pass, left-clicks: true when the binocular took the click. */
    static boolean zoomAndClick(Launcher host) {
        host.player.useItem(InteractionHand.MAIN_HAND);
        host.tick();
        // The click goes through ForgeHooksClient.onMouseButton, and its boolean says whether the
        // binocular consumed it.
        return ForgeHooksClient.onMouseButton(0, 1);
    }

    @Test
    void linkedBinocularFiresTheLauncherAtTheBlockInSight() {
        Launcher host = Launcher.boot();
        ItemStack binocular = setUp(host);
        // Index 1, because the missile load at 266 sent the first message.
        assertEquals("[action bar] Binocular linked to the launcher at 0, 64, 4", host.player.messages().get(1).toString());
        // The tag keeps the linked controller's coordinates, here z = 4 from AT, along with its
        // dimension.
        assertEquals(4, binocular.m_41783_().m_128451_("LinkedLauncherZ"));
        assertEquals("minecraft:overworld", binocular.m_41783_().m_128461_("LinkedLauncherDimension"));

        assertTrue(zoomAndClick(host));
        assertEquals(MissilesMod.BINOCULAR_ZOOM_SOUND.get(), host.player.heardSounds().get(0).sound());
        // While zoomed, the field of view is 18, and the scope overlay takes the place of the
        // crosshair.
        assertEquals(18.0, ForgeHooksClient.fov);
        assertTrue(ForgeHooksClient.DRAWN_OVERLAYS.contains(new ResourceLocation("missiles", "binocular_scope")));
        assertFalse(ForgeHooksClient.DRAWN_OVERLAYS.contains(VanillaGuiOverlay.CROSSHAIR.id()));
        assertEquals(new BlockPos(100, 63, 0), ((BinocularFirePacket) SimpleChannel.DELIVERED.get(SimpleChannel.DELIVERED.size() - 1)).target());
        assertEquals("Missile launched at 100, 63, 0", host.player.lastMessage());
        // No redstone is placed, so the launch that follows the 24-tick aim comes from the
        // binocular alone.
        host.tick(24); // no redstone
        // The target is the centre of the block in sight: 100 + 0.5, 63 + 0.5, 0 + 0.5.
        assertEquals(new Vec3(100.5, 63.5, 0.5), OffensiveLauncherTest.launched(host).targetPosition());
    }

    @Test
    void fireIsRefusedUnlinkedBusyEmptyOffSightWithTheLauncherGoneOrFromAnotherDimension() {
        Launcher host = Launcher.boot();
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(MissilesMod.BINOCULAR_ITEM.get()));
        host.player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Use the binocular on a launcher to link it first", host.player.lastMessage());
        // An unlinked binocular refuses the use and does not start using the item.
        assertFalse(host.player.m_6117_());

        ItemStack binocular = setUp(host);
        assertTrue(zoomAndClick(host));
        // Fifteen ticks in, the launcher is still inside its 24-tick aim, so a second click is
        // refused as busy.
        host.tick(15); // still aiming
        ForgeHooksClient.onMouseButton(0, 1);
        assertEquals("The launcher is busy or has no missile ready", host.player.lastMessage());
        host.tick(40); // fired, no missile left
        ForgeHooksClient.onMouseButton(0, 1);
        // After the only missile has fired, a further click adds one more message, bringing the
        // total to six.
        assertEquals(6, host.player.messages().size());
        host.tick(11);
        // Sending directly skips the client's sight check, so the server must refuse a target
        // behind the player by itself.
        ModNetwork.sendBinocularFire(new BlockPos(-100, 63, 0)); // behind the player, as a lagging client may send
        assertEquals("No target in sight", host.player.lastMessage());
        host.tick(11);
        // Breaking the controller leaves the link pointing at a launcher that no longer exists.
        host.level.playerBreak(host.player, AT);
        ForgeHooksClient.onMouseButton(0, 1);
        assertEquals("The linked launcher is gone or unavailable", host.player.lastMessage());

        // The binocular is handed to a player in the nether, who links it to a launcher there, and back.
        ServerLevel nether = new ServerLevel(host.level.m_7654_(),
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether")));
        nether.setFlat(0, 63, Blocks.f_50069_.m_49966_());
        ServerPlayer other = new ServerPlayer(nether, "Other");
        other.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get()));
        other.useItemOn(InteractionHand.MAIN_HAND, AT.m_7495_(), Direction.UP);
        other.m_21008_(InteractionHand.MAIN_HAND, binocular);
        // The same stack is used on a launcher in the nether, which relinks it to that dimension;
        // the host's next click in the overworld is then refused.
        other.useItemOn(InteractionHand.MAIN_HAND, AT, Direction.UP);
        host.tick(11);
        ForgeHooksClient.onMouseButton(0, 1);
        assertEquals("The linked launcher is in another dimension", host.player.lastMessage());
    }
}
