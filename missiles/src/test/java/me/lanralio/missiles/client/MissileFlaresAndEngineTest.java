/*
 * Checks the distant missile flare and the engine sound loop, both driven by server-sent packets.
 * The flare is drawn only when the missile is far enough away, and it stops when updates cease or
 * an inactive update arrives. The engine loop appears once per missile, follows its position and
 * stops when the missile is removed.
 */
package me.lanralio.missiles.client;

import static me.lanralio.missiles.client.ExplosionEffectsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.sound.MissileEngineSound;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.ModNetwork;
import net.minecraft.client.resources.sounds.SoundInstance;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class MissileFlaresAndEngineTest {
    /** Flare vertices drawn over the next n frames. */
    static int flareDrawn(Launcher host, int n) {
        // Builds the flare's render key from the smoke key by swapping the texture path.
        String flare = SMOKE.replace("particle/explosion_smoke", "effect/missile_flare");
        int before = vertices(host, flare);
        host.tick(n);
        // Difference of totals, so only the n ticks just run are measured.
        return vertices(host, flare) - before;
    }

    @Test
    void aFarMissileShowsAFlareUntilItIsGoneOrSilent() {
        Launcher host = Launcher.boot();
        GuidedMissileEntity missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), host.level);
        missile.m_6034_(0.5, 66, 40.5);
        ModNetwork.sendMissileFlare(host.level, missile, true);
        // The first position is close, and no flare is drawn over 2 ticks.
        assertEquals(0, flareDrawn(host, 2), "within 72 blocks");
        missile.m_6034_(0.5, 200, 300.5);
        ModNetwork.sendMissileFlare(host.level, missile, true);
        // One update at a far, high position gives a flare drawn over 20 ticks, but none in the
        // 21st. A flare therefore lasts 20 ticks without a fresh packet.
        assertTrue(flareDrawn(host, 20) > 0);
        assertEquals(0, flareDrawn(host, 1), "20 ticks after its last update");

        ModNetwork.sendMissileFlare(host.level, missile, true);
        // A false update straight after a true one leaves nothing drawn on the next tick.
        ModNetwork.sendMissileFlare(host.level, missile, false); // the missile is gone
        assertEquals(0, flareDrawn(host, 1));
    }

    @Test
    void aNearMissilePlaysOneEngineLoopThatFollowsItAndStopsWhenItIsGone() {
        Launcher host = Launcher.boot();
        GuidedMissileEntity missile = missile(host, 0.5, 66, 10.5);
        // Placed high above and ahead of the missile's path, which runs from z 10.5 toward z 2010.
        host.player.m_6034_(0.5, 180, 150.5); // flying near its path
        host.tick(95);
        // Not playing after 95 ticks, and the engine packet is only sent after 97.
        assertFalse(playing(host, MissilesMod.ENGINE_SOUND.get()), "lit after 96 ticks");
        host.tick(2);
        ModNetwork.sendMissileEngine(host.level, missile);
        host.tick(20);
        List<SoundInstance> engines = host.client.m_91106_().playing.stream().filter(MissileEngineSound.class::isInstance).toList();
        assertEquals(1, engines.size(), "one loop a missile");
        // After 20 ticks of flight the sound's z must be within 8 of the missile's current z, so
        // it moved with the missile instead of staying where it started.
        assertEquals(missile.m_20189_(), engines.get(0).z(), 8.0, "it follows the missile");
        missile.m_146870_();
        host.tick();
        // One tick after m_146870_ the engine loop must no longer be playing.
        assertFalse(playing(host, MissilesMod.ENGINE_SOUND.get()));
    }
}
