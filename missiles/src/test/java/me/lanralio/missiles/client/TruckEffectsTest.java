/*
 * Places a truck on grass, drives it for 40 ticks and checks its effects: the start sound, the
 * engine loop, exhaust particles, dust-type particles and new track vertices on each tick. After
 * the driver leaves and 100 ticks pass, the stop sound must have played and the loop ended.
 */
package me.lanralio.missiles.client;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.client.ExplosionEffectsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.client.particle.TruckExhaustParticle;
import me.lanralio.missiles.entity.Sx2190Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class TruckEffectsTest {
    @Test
    void aDrivenTruckSmokesRaisesDustLeavesTracksAndSoundsItsEngine() {
        Launcher host = Launcher.boot();
        // Grass floor from (-20, 63, -20) to (40, 63, 40) covers the area around the truck placed
        // at x 10.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-20, 63, -20), new BlockPos(40, 63, 40)))
            host.level.m_46597_(p, Blocks.f_50440_.m_49966_()); // a grass field
        place(host, SX2190_ITEM.get(), 10, 0);
        host.tick(5);
        // Assumes the truck is entity index 1 in the level's list after 5 ticks.
        Sx2190Entity truck = (Sx2190Entity) host.level.entities().get(1);
        // Parked with no driver, the start sound must not have played.
        assertFalse(played(host, TRUCK_ENGINE_START_SOUND.get()), "off while parked");

        host.player.interactOn(truck, InteractionHand.MAIN_HAND); // the driver gets in
        host.client.f_91074_.f_108618_.f_108567_ = 1; // and drives forward
        host.tick(40);
        assertTrue(played(host, TRUCK_ENGINE_START_SOUND.get()));
        assertTrue(playing(host, SX2190_ENGINE_SOUND.get()), "the engine loop");
        assertTrue(host.client.f_91061_.created.stream().anyMatch(TruckExhaustParticle.class::isInstance));
        // Dust is checked on the level's particle records by options type, not by particle class.
        assertTrue(host.client.f_91073_.particles.stream().anyMatch(p -> p.type() instanceof DustParticleOptions));
        int tracks = vertices(host, "truck_tracks");
        host.tick();
        // At least 16 new track vertices in a single tick, so prints are added every tick while
        // the truck moves.
        assertTrue(vertices(host, "truck_tracks") - tracks >= 16, "wheel prints");

        // Input cleared before leaving, so the truck is no longer driven forward when the driver
        // exits.
        host.client.f_91074_.f_108618_.f_108567_ = 0;
        host.player.m_8127_(); // the driver gets out
        host.tick(100);
        assertTrue(played(host, TRUCK_ENGINE_STOP_SOUND.get()));
        // 100 ticks after exit the stop sound has played and the engine loop is over.
        assertFalse(playing(host, SX2190_ENGINE_SOUND.get()));
    }
}
