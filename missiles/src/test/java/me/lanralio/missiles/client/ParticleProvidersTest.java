/*
 * Spawns one trailing missile and bursts another, then checks particle creation. Every one of the
 * four mod particle types the level added must be turned into its matching particle class, one
 * particle per record. After 230 more ticks none may be left alive.
 */
package me.lanralio.missiles.client;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.client.ExplosionEffectsTest.missile;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import me.lanralio.missiles.client.particle.*;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ParticleProvidersTest {
    @Test
    void aMissilesTrailAndABlastAreMadeByTheModsProvidersAndExpire() {
        Launcher host = Launcher.boot();
        missile(host, 0.5, 66, 20.5); // its client copy trails smoke
        host.tick(2);
        // This missile is attacked right after spawning, so both a trail and a blast have happened
        // by the check.
        host.player.attack(missile(host, 0.5, 66, -20.5)); // another bursts at once
        host.tick(2);

        Map<Object, Class<?>> made = Map.of(WHITE_MISSILE_SMOKE.get(), MissileSmokeParticle.class, ORANGE_MISSILE_SMOKE.get(),
            MissileSmokeParticle.class, EXPLOSION_FIREBALL.get(), ExplosionFireballParticle.class, EXPLOSION_SMOKE.get(), ExplosionSmokeParticle.class);
        // Only records of the four mod types are kept. Vanilla particle records are ignored.
        List<Level.ParticleRecord> added = host.client.f_91073_.particles.stream().filter(p -> made.containsKey(p.type())).toList();
        List<Particle> created = host.client.f_91061_.created;
        // Each of the four types must appear at least once.
        assertEquals(made.keySet(), added.stream().map(Level.ParticleRecord::type).collect(Collectors.toSet()));
        // created is unfiltered, so any particle built from another type would break the size
        // match. The loop then pairs records and particles by index, so creation must follow the
        // order records were added.
        assertEquals(added.size(), created.size(), "one each");
        for (int i = 0; i < added.size(); i++) assertSame(made.get(added.get(i).type()), created.get(i).getClass());

        // After 230 ticks every created particle, smoke included, must have expired.
        host.tick(230);
        assertTrue(host.client.f_91061_.particles.isEmpty(), "all expired");
    }
}
