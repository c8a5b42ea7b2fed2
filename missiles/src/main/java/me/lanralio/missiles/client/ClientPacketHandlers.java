/*
 * Routes decoded network packets to client effect classes. Explosions split by scale: 3 or more
 * starts the large burst effect alone, anything smaller gets a scaled camera shake followed by the
 * regular explosion effect. Flare and engine packets are forwarded by missile id.
 */
package me.lanralio.missiles.client;

import me.lanralio.missiles.client.sound.ClientMissileSounds;
import me.lanralio.missiles.network.ExplosionVisualPacket;
import me.lanralio.missiles.network.MissileEnginePacket;
import me.lanralio.missiles.network.MissileFlarePacket;

import net.minecraft.world.phys.Vec3;

public final class ClientPacketHandlers {

    private ClientPacketHandlers() {
    }

    public static void handleExplosion(ExplosionVisualPacket packet) {
        if (packet.scale() >= 3.0F) {
            ClientNuclearEffects.start(new Vec3(packet.x(), packet.y(), packet.z()), packet.seed());
            return;
        }

        // Smaller blasts: camera shake scaled by the blast, then the regular explosion effects.
        ClientCameraEffects.impulse(new Vec3(packet.x(), packet.y(), packet.z()),
                packet.scale() * 1.2F, 35, 160.0F * packet.scale(), packet.seed());
        ClientExplosionEffects.start(packet.x(), packet.y(), packet.z(), packet.seed(), packet.scale());

    }

    public static void handleMissileFlare(MissileFlarePacket packet) {
        DistantMissileFlares.update(packet.missileId(), packet.x(), packet.y(), packet.z(), packet.active());
    }

    public static void handleMissileEngine(MissileEnginePacket packet) {
        ClientMissileSounds.ensureEngineSound(packet.missileId());
    }
}
