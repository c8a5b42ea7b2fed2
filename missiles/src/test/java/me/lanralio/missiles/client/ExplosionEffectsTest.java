/*
 * Drives the client explosion effects through the test host: a missile destroyed near the ground
 * or in flight, server-sent explosion visuals at several distances, and a vanilla TNT interaction.
 * Static helpers spawn a configured guided missile, place items, look up played and playing
 * sounds, read vertex totals per render type and watch the camera angles. The other client tests
 * import these helpers. Assertions pin timing: sounds and shake arrive after a delay, and the
 * flash and ring stop being drawn.
 */
package me.lanralio.missiles.client;

import static me.lanralio.missiles.MissilesMod.*;
import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.client.particle.*;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ExplosionEffectsTest {
    /**
     * A render type name, a space and a texture, as the vertex counter keys it. Other tests build
     * the fireball and flare keys by replacing parts of this string, so its wording must follow
     * those texture paths.
     */
    static final String SMOKE = "entity_translucent_emissive missiles:textures/particle/explosion_smoke.png";

    /** An Exocet leaving its tube, bound 2000 blocks south. */
    static GuidedMissileEntity missile(Launcher host, double x, double y, double z) {
        GuidedMissileEntity m = new GuidedMissileEntity(GUIDED_MISSILE.get(), host.level);
        m.m_6034_(x, y, z);
        m.configureVariant(MissileVariant.EXOCET_MM40_B3);
        // Target sits 2000 blocks along +z at y 63. The casts truncate, so a spawn at z 20.5 aims
        // at z 2020.
        m.configureTarget((int) x, 63, (int) z + 2000);
        // Spawned only after variant, target and ejection are set, so the level receives a fully
        // configured missile.
        m.initializeOffensiveLauncherEjection(new Vec3(0, 1, 0));
        host.level.m_7967_(m);
        return m;
    }

    /** The player uses the item on the floor at (x, z). */
    static void place(Launcher host, Item item, int x, int z) {
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(x, 63, z), Direction.UP);
    }

    static boolean played(Launcher host, SoundEvent sound) {
        // Matches on sound location only, so any instance of the event counts, whatever its
        // position or volume.
        return host.client.m_91106_().played.stream().anyMatch(s -> s.location().equals(sound.m_11660_()));
    }

    static boolean playing(Launcher host, SoundEvent sound) {
        return host.client.m_91106_().playing.stream().anyMatch(s -> s.location().equals(sound.m_11660_()));
    }

    /** Ticks n times: did the camera shake in any frame? */
    static boolean shookWithin(Launcher host, int n) {
        boolean shook = false;
        for (int i = 0; i < n; i++) {
            host.tick();
            // Any non-zero pitch, yaw or roll in any of the n frames counts. The flag only ever
            // turns on, so a shake that ends early still returns true.
            shook |= ForgeHooksClient.pitch != 0 || ForgeHooksClient.yaw != 0 || ForgeHooksClient.roll != 0;
        }
        return shook;
    }

    static int vertices(Launcher host, String renderType) {
        // Returns 0 for a render type never drawn. Callers compare totals taken before and after
        // ticks.
        return host.client.m_91269_().m_110104_().vertices.getOrDefault(renderType, 0);
    }

    @Test
    void groundBurstSoundsThrowsFireAndSmokeDrawsItsRingAndShakesTheCamera() {
        Launcher host = Launcher.boot();
        // Player at x 300.5 with the missile spawned 20 blocks further along z, away from other
        // tests' origin area.
        host.player.m_6034_(300.5, 64, 0.5);
        host.tick();
        host.player.attack(missile(host, 300.5, 66, 20.5)); // a ground burst
        assertTrue(host.client.m_91106_().played.stream().anyMatch(s -> s.location().m_135815_().startsWith("close_explosion")));
        assertTrue(shookWithin(host, 6));
        // x > 250 keeps only particles created near this blast. At least 9 must be fireballs.
        assertTrue(host.client.f_91061_.created.stream().filter(p -> p.x() > 250 && p instanceof ExplosionFireballParticle).count() >= 9);
        assertTrue(vertices(host, "lightning") > 0, "the shockwave ring");
        // Shake happened with no CameraImpulsePacket delivered, so this shake comes from client
        // handling of the blast itself.
        assertFalse(SimpleChannel.DELIVERED.stream().anyMatch(CameraImpulsePacket.class::isInstance));

        host.tick(40);
        // Forty ticks on, a single further frame has no shake, so the shake has ended.
        assertFalse(shookWithin(host, 1));
        int ring = vertices(host, "lightning");
        host.tick(70);
        // The ring's vertex total stops growing over these 70 ticks, so it is no longer drawn.
        assertEquals(ring, vertices(host, "lightning"), "faded");
    }

    @Test
    void nuclearBurstFlashesRaisesACloudAndSoundsAfterItsDelay() {
        Launcher host = Launcher.boot();
        host.tick();
        int fills = ForgeHooksClient.hud.fills;
        // Scale 4.0 with seed 5, sent straight through ModNetwork, so every effect below comes
        // from the packet alone.
        ModNetwork.sendExplosionVisual(host.level, new Vec3(0.5, 64, 343.5), 5L, 4.0F);
        host.tick(3);
        // More HUD fills than the baseline within 3 ticks is taken as the flash being drawn.
        assertTrue(ForgeHooksClient.hud.fills > fills, "the white flash");
        assertTrue(vertices(host, SMOKE.replace("smoke", "fireball")) > 0);
        // No shake in ticks 4 to 18 but shake somewhere in ticks 19 to 23, and the distant sound
        // plays in that same window. Sound and shake are delayed together.
        assertFalse(shookWithin(host, 15));
        assertTrue(vertices(host, SMOKE) > 0, "the cloud");
        assertFalse(played(host, DISTANT_EXPLOSION_SOUND.get()));
        assertTrue(shookWithin(host, 5));
        assertTrue(played(host, DISTANT_EXPLOSION_SOUND.get()));
        host.tick(10);
        // Back at the baseline after 10 more ticks, so fills counts per frame and the flash is no
        // longer drawn.
        assertEquals(fills, ForgeHooksClient.hud.fills, "the flash has faded");

        // A column at x 0, z 3 from y 64 to 79 sits on the line toward the second blast at z
        // 100.5. The test expects it to hide the flash on the very next tick.
        for (int y = 64; y < 80; y++) host.level.m_46597_(new BlockPos(0, y, 3), Blocks.f_50069_.m_49966_());
        ModNetwork.sendExplosionVisual(host.level, new Vec3(0.5, 64, 100.5), 6L, 4.0F);
        host.tick();
        assertEquals(fills, ForgeHooksClient.hud.fills, "a wall hides the flash");
    }

    @Test
    void airburstAndTntShakeTheCameraWhileAFarBurstIsOnlyHeard() {
        Launcher host = Launcher.boot();
        GuidedMissileEntity missile = missile(host, 0.5, 66, 30.5);
        host.tick(3);
        // Attacked after 3 ticks in flight, so this burst happens in the air rather than on the
        // ground.
        host.player.attack(missile); // hit in flight: an airburst
        // The close sound is not played on the hit tick but is within 4 ticks, along with shake.
        assertFalse(played(host, CLOSE_EXPLOSION_SOUND.get()));
        assertTrue(shookWithin(host, 4));
        assertTrue(played(host, CLOSE_EXPLOSION_SOUND.get()), "heard after its delay");
        assertTrue(vertices(host, SMOKE) > 0);

        host.tick(40);
        // At 200 blocks with scale 1, the distant sound is already played when the send returns,
        // yet there is no shake for 20 ticks.
        ModNetwork.sendExplosionVisual(host.level, new Vec3(0.5, 64, 200.5), 1L, 1.0F);
        assertTrue(played(host, DISTANT_EXPLOSION_SOUND.get()));
        assertFalse(shookWithin(host, 20), "beyond 160 blocks");
        // A level explosion using ExplosionInteraction.TNT at z 40.5 must also shake the camera,
        // so shake is not limited to the mod's own packets.
        host.level.m_255391_(null, 0.5, 64, 40.5, 4.0F, false, Level.ExplosionInteraction.TNT); // TNT
        assertTrue(shookWithin(host, 6));
    }
}
