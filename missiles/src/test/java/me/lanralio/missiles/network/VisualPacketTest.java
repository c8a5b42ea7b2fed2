/*
 * Sends each kind of visual packet through ModNetwork, checks that the newest entry in
 * SimpleChannel.DELIVERED equals the expected record, then checks the effect its handler leaves on
 * the client side: a played sound, camera shake in ForgeHooksClient, an engine sound instance or a
 * chat reply. Because lastDelivered only looks at the newest entry, each equality check has to
 * come straight after its own send.
 */
package me.lanralio.missiles.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.sound.MissileEngineSound;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class VisualPacketTest {
    /**
     * Reads the most recent delivery; with an empty list the index is -1 and the call throws.
     */
    private static Object lastDelivered() {
        return SimpleChannel.DELIVERED.get(SimpleChannel.DELIVERED.size() - 1);
    }

    @Test
    void eachPacketCrossesTheChannelAndReachesItsHandler() {
        Launcher host = Launcher.boot();
        List<SoundInstance> played = host.client.m_91106_().played;

        ModNetwork.sendExplosionVisual(host.level, new Vec3(10, 64, 10), 7L, 1.0F);
        assertEquals(new ExplosionVisualPacket(10, 64, 10, 7L, 1.0F), lastDelivered());
        // The explosion handler is expected to play a sound whose path starts with
        // "close_explosion".
        assertTrue(played.stream().anyMatch(s -> s.location().m_135815_().startsWith("close_explosion")));

        ModNetwork.sendAirburstVisual(host.level, new Vec3(0, 120, 40), 3L, 1.0F);
        assertEquals(new AirburstVisualPacket(0, 120, 40, 3L, 1.0F), lastDelivered());
        host.tick(2);
        // The airburst shows up two ticks later as a nonzero sum of roll, pitch and yaw.
        assertNotEquals(0.0F, ForgeHooksClient.roll + ForgeHooksClient.pitch + ForgeHooksClient.yaw);

        GuidedMissileEntity missile = MissilesMod.GUIDED_MISSILE.get().m_20615_(host.level);
        missile.m_6034_(0, 80, 20);
        host.level.m_7967_(missile);
        ModNetwork.sendMissileFlare(host.level, missile, true);
        // The flare packet carries the entity id and the position set at 221, plus the active
        // flag.
        assertEquals(new MissileFlarePacket(missile.m_19879_(), 0, 80, 20, true), lastDelivered());
        ModNetwork.sendMissileEngine(host.level, missile);
        assertEquals(new MissileEnginePacket(missile.m_19879_()), lastDelivered());
        assertTrue(played.stream().anyMatch(s -> s instanceof MissileEngineSound));

        BlockPos launcher = new BlockPos(0, 63, -30);
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(MissilesMod.OFFENSIVE_LAUNCHER_ITEM.get()));
        host.player.useItemOn(InteractionHand.MAIN_HAND, launcher, Direction.UP);
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(MissilesMod.BINOCULAR_ITEM.get()));
        // Links the binocular to the launcher just placed, so the fire packet below reaches a
        // linked launcher and is refused only because (5, 63, 5) is not in the player's sight.
        host.player.useItemOn(InteractionHand.MAIN_HAND, launcher.m_7494_(), Direction.UP);
        ModNetwork.sendBinocularFire(new BlockPos(5, 63, 5));
        assertEquals(new BinocularFirePacket(new BlockPos(5, 63, 5)), lastDelivered());
        assertEquals("No target in sight", host.player.lastMessage());
    }
}
