/*
 * Handles Forge explosion detonation events on server levels only. It estimates a blast radius
 * from the number of affected blocks and sends a camera impulse through ModNetwork, with both the
 * amplitude and the final argument derived from that radius.
 */
package me.lanralio.missiles.effects;

import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sends a camera impulse for server-side explosions not caused by guided missiles. */
@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ExplosionCameraEvents {
    private ExplosionCameraEvents() {
    }

    @SubscribeEvent
    public static void explode(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || event.getExplosion().m_253049_() instanceof GuidedMissileEntity) {
            return; // guided missile explosions are skipped here
        }
        // The cube root of the affected block count is taken as the radius; an explosion that
        // touches no blocks still counts as 1.
        double radiusMeters = Math.cbrt(Math.max(1, event.getAffectedBlocks().size()));
        // 216 blocks give a radius of 6 and an amplitude of 1, inside the .35 and 2 bounds passed
        // to m_14008_.
        float amplitude = (float) Mth.m_14008_(radiusMeters / 6, .35, 2);
        // With radius 6 the last argument is 48 + 48 = 96, between the bounds 64 and 256.
        ModNetwork.sendCameraImpulse(level, event.getExplosion().getPosition(), amplitude, 32,
            Mth.m_14008_(48 + radiusMeters * 8, 64, 256));
    }
}
