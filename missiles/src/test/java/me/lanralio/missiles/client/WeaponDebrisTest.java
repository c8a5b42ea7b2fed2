/*
 * Exercises the client weapon debris for two defence launchers. Mk4b caps are tracked through glTF
 * draw calls, frame by frame. CRAM casings are tracked as vertex totals of one render type. Each
 * test places the launcher, spawns a threat missile, waits for firing, then checks that the debris
 * falls, settles and stops being drawn.
 */
package me.lanralio.missiles.client;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.client.ExplosionEffectsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.WeaponDebrisPacket;
import net.minecraftforge.network.simple.SimpleChannel;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class WeaponDebrisTest {
    /**
     * Render type and texture key used to count casing vertices.
     */
    static final String CASING = "entity_cutout missiles:textures/effect/cram_round.png";

    /** Where each frame drew a popped cap (relative to the camera), null for frames without one. */
    static List<Vector3f> capFrames(Launcher host, int ticks) {
        List<Vector3f> frames = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            int from = GltfApi.DRAWS.size();
            host.tick();
            // Per tick, only draws added during that tick are searched. The first scene whose name
            // starts with cap_ gives its translation, otherwise null.
            frames.add(GltfApi.DRAWS.subList(from, GltfApi.DRAWS.size()).stream().filter(d -> String.valueOf(d.scene()).startsWith("cap_"))
                .map(d -> d.transform().getTranslation(new Vector3f())).findFirst().orElse(null));
        }
        return frames;
    }

    @Test
    void mk4bCapFallsSettlesAndIsCleared() {
        Launcher host = Launcher.boot();
        place(host, MK4B_ITEM.get(), 10, 0);
        GuidedMissileEntity threat = missile(host, 400, 70, 0);
        // Ticks up to 60 times until a WeaponDebrisPacket has been delivered, which starts the cap
        // frames at the first pop.
        for (int i = 0; i < 60 && SimpleChannel.DELIVERED.stream().noneMatch(WeaponDebrisPacket.class::isInstance); i++) host.tick();
        // Removing the threat stops new caps, so the frames below follow one cap only.
        threat.m_146870_(); // no more caps pop

        List<Vector3f> frames = capFrames(host, 40);
        // Lower y ten frames later means falling. Equal positions in frames 38 and 39 mean
        // resting. A y of -1.59, relative to the camera, is the floor.
        assertTrue(frames.get(10).y < frames.get(0).y, "the popped cap falls");
        assertEquals(frames.get(38), frames.get(39), "and comes to rest");
        assertEquals(-1.59f, frames.get(39).y, 0.02f, "on the floor");
        // Of the next 100 frames, the last must draw no cap.
        assertNull(capFrames(host, 100).get(99), "cleared after 100 ticks at rest");
    }

    @Test
    void firingCramSoundsItsWarningAndGunAndThrowsCasingsThatSettle() {
        Launcher host = Launcher.boot();
        place(host, CRAM_ITEM.get(), 10, 0);
        // Threat 80 blocks out, far closer than the 400 in the cap test.
        GuidedMissileEntity threat = missile(host, 80, 70, 0);
        host.tick(5);
        assertTrue(playing(host, CRAM_WARNING_SOUND.get()), "a threat is locked");
        // Ticks up to 60 times until the fire sound is playing, so the vertex baseline is taken
        // while the gun fires.
        for (int i = 0; i < 60 && !playing(host, CRAM_FIRE_SOUND.get()); i++) host.tick();
        int casings = vertices(host, CASING);
        host.tick();
        // At least 192 new casing vertices in one tick, counted as two casings of 96 vertices
        // each.
        assertTrue(vertices(host, CASING) - casings >= 96 * 2, "two casings a tick");
        // Waits up to 400 ticks for the threat to die, then 2 more, by which time the fire sound
        // must have stopped.
        for (int i = 0; i < 400 && threat.m_6084_(); i++) host.tick();
        host.tick(2);
        assertFalse(playing(host, CRAM_FIRE_SOUND.get()));
        casings = vertices(host, CASING);
        host.tick(60);
        // No new casing vertices over 60 ticks, so every casing has settled and stopped being
        // drawn.
        assertEquals(casings, vertices(host, CASING), "the casings settled and went");
    }
}
