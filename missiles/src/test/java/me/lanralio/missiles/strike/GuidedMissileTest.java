/*
 * Follows an Exocet fired through OffensiveLauncherTest.launch across its whole flight: a climb to
 * a cruise altitude of 225, a cruise, and a dive onto the target block. It also covers detonation
 * on a wall, on an entity, on damage and at the end of its lifetime, the nuclear variant's larger
 * blast and different sounds, and resuming flight from saved data. delivered filters the channel
 * log by packet type, and blast runs ticks until the missile dies and then requires exactly one
 * explosion.
 */
package me.lanralio.missiles.strike;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class GuidedMissileTest {
    /**
     * Keeps delivery order, so get(0) is the first packet of that type.
     */
    static <T> List<T> delivered(Class<T> type) {
        return SimpleChannel.DELIVERED.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static GuidedMissileEntity exocet(Launcher host, int z) {
        return OffensiveLauncherTest.launch(host, MissilesMod.EXOCET_MM40_B3_ITEM.get(), 0, 63, z);
    }

    static Explosion blast(Launcher host, GuidedMissileEntity missile) {
        // The 7000-tick cap is above the 6000-tick lifetime checked at 420, so the loop ends with
        // the missile gone; if it never explodes, the size check below fails.
        for (int i = 0; i < 7000 && missile.m_6084_(); i++) host.tick();
        assertEquals(1, host.level.explosions.size());
        return host.level.explosions.get(0);
    }

    @Test
    void launchedMissileClimbsCruisesAndDivesOntoItsTarget() {
        Launcher host = Launcher.boot();
        GuidedMissileEntity missile = exocet(host, 2000);
        host.player.m_6034_(0.5, 64, 1950.5); // the player watches from near the target
        List<Vec3> path = new ArrayList<>();
        while (missile.m_6084_()) {
            host.tick();
            path.add(missile.m_20182_());
        }
        Explosion blast = blast(host, missile);
        assertEquals(6.0f, blast.radius);
        assertTrue(new Vec3(blast.x, blast.y, blast.z).m_82554_(new Vec3(0.5, 63.5, 2000.5)) <= 1.5, blast.toString());
        // The highest point of the flight is 225 within 0.5, and the first sample past z = 1000 is
        // already at that height, so the climb ends before halfway.
        assertEquals(225.0, path.stream().mapToDouble(p -> p.f_82480_).max().orElseThrow(), 0.5); // cruise altitude
        assertEquals(225.0, path.stream().filter(p -> p.f_82481_ > 1000).findFirst().orElseThrow().f_82480_, 0.5);

        List<MissileFlarePacket> flares = delivered(MissileFlarePacket.class);
        // There must be at least one flare packet for roughly every two recorded ticks, and the
        // last one turns the flare off.
        assertTrue(flares.size() >= path.size() / 2 - 1);
        assertFalse(flares.get(flares.size() - 1).active());
        assertEquals(missile.m_19879_(), delivered(MissileEnginePacket.class).get(0).missileId());
        assertEquals(1.0f, delivered(ExplosionVisualPacket.class).get(0).scale());
        assertEquals(MissilesMod.DISTANT_EXPLOSION_SOUND.get(), host.client.f_91073_.sounds.get(0).sound());
    }

    @Test
    void missileDetonatesOnAWallOnAnEntityOnDamageAndAtTheEndOfItsLifetime() {
        Launcher host = Launcher.boot();
        for (int x = -3; x <= 3; x++) for (int y = 200; y <= 250; y++)
            host.level.m_46597_(new BlockPos(x, y, 1000), Blocks.f_50069_.m_49966_());
        assertEquals(1000, blast(host, exocet(host, 2000)).z, 1.5);

        host = Launcher.boot();
        GuidedMissileEntity missile = exocet(host, 2000);
        // A player standing in the cruise path at z = 1000 acts as the entity the missile strikes
        // at altitude 225.
        host.player.m_6034_(0.5, 224, 1000.5); // on a pillar in the cruise path
        Explosion hit = blast(host, missile);
        assertEquals(1000, hit.z, 1.5);
        assertEquals(225, hit.y, 1.5);

        host = Launcher.boot();
        // A target 29,000,000 blocks away is never reached, so only the attack five ticks into
        // flight can end it, with a single airburst packet.
        missile = exocet(host, 29_000_000);
        host.tick(5);
        assertTrue(host.player.attack(missile));
        assertFalse(missile.m_6084_());
        assertEquals(1, delivered(AirburstVisualPacket.class).size());

        host = Launcher.boot();
        blast(host, exocet(host, 29_000_000));
        // launch returns at tick 25 (24 ticks of aim plus one), and 5999 more ticks of flight
        // bring it to 6024, the end of the 6000-tick lifetime.
        assertEquals(25 + 5999, host.level.m_46467_()); // 6000 flight ticks

        host = Launcher.boot(); // a nuclear missile, spawned as the SX2190 truck spawns it, hit by the player
        missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), host.level);
        missile.m_6034_(0.5, 66, 20.5);
        missile.configureVariant(MissileVariant.SX2190_NUCLEAR);
        missile.configureTarget(0, 63, 2000);
        missile.initializeOffensiveLauncherEjection(new Vec3(0, 1, 0));
        host.level.m_7967_(missile);
        host.tick(3);
        host.player.attack(missile);
        // The nuclear variant blasts with radius 24, compared with 6 for the Exocet at 384, and
        // its visual scale is 4 instead of 1.
        assertEquals(24.0f, host.level.explosions.get(0).radius);
        assertEquals(4.0f, delivered(ExplosionVisualPacket.class).get(0).scale());
        host.tick(20); // the nuclear path: no ordinary blast sound, the burst's own sound once its delay is over
        assertTrue(host.client.f_91073_.sounds.isEmpty());
        assertEquals(MissilesMod.CLOSE_EXPLOSION_3_SOUND.get().m_11660_(), host.client.m_91106_().played.get(0).location());
    }

    @Test
    void missileStateSurvivesSaveAndLoad() {
        Launcher host = Launcher.boot();
        GuidedMissileEntity missile = exocet(host, 2000);
        host.tick(300);
        CompoundTag saved = missile.m_20240_(new CompoundTag());
        Explosion original = blast(host, missile);
        long end = host.level.m_46467_();

        host = Launcher.boot(); // the world is loaded again
        GuidedMissileEntity loaded = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), host.level);
        loaded.m_20258_(saved);
        host.level.m_7967_(loaded);
        Explosion again = blast(host, loaded);
        // The save was made at tick 25 + 300 = 325 of the first world; the reloaded world starts
        // over, so it reaches the same blast 325 ticks earlier in game time.
        assertEquals(end - 325, host.level.m_46467_());
        // Matching to within 1e-6 shows the saved tag keeps the full flight state, not just the
        // target.
        assertEquals(original.z, again.z, 1e-6);
        assertEquals(original.y, again.y, 1e-6);
    }
}
