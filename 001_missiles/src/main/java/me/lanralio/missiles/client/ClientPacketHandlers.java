package me.lanralio.missiles.client;

import me.lanralio.missiles.client.sound.ClientMissileSounds;
import me.lanralio.missiles.network.ExplosionVisualPacket;
import me.lanralio.missiles.network.MissileEnginePacket;
import me.lanralio.missiles.network.MissileFlarePacket;

/**
 * Dispatches small visual packets to client-only effect containers.
 */
public final class ClientPacketHandlers {

    private ClientPacketHandlers() {
    }

    /**
     * Starts a local explosion effect for a server-generated packet.
     *
     * @param packet explosion position, seed and scale
     */
    public static void handleExplosion(ExplosionVisualPacket packet) {
        // Seed and scale come from the server so every client builds the same explosion.
        ClientExplosionEffects.start(packet.x(), packet.y(), packet.z(), packet.seed(), packet.scale());
    }

    /**
     * Updates or clears a distant flare position for a server-synchronized missile.
     *
     * @param packet missile id, position, and active state
     */
    public static void handleMissileFlare(MissileFlarePacket packet) {
        // An inactive packet removes the flare rather than moving it.
        DistantMissileFlares.update(
                packet.missileId(),
                packet.x(),
                packet.y(),
                packet.z(),
                packet.active()
        );
    }

    /**
     * Ensures the local client plays the engine sound for a launched missile.
     *
     * @param packet missile id for the engine sound
     */
    public static void handleMissileEngine(MissileEnginePacket packet) {
        // Called for every engine packet; the name implies repeats must not stack sounds.
        ClientMissileSounds.ensureEngineSound(packet.missileId());
    }
}
