/*
 * Keeps at most one engine sound per missile entity id on the client. Each call first drops sounds
 * whose m_7801_() is true, so a later call for the same missile can start a new one. When there is
 * no client level, the map is emptied and nothing starts.
 */
package me.lanralio.missiles.client.sound;

import java.util.HashMap;
import java.util.Map;

import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ClientMissileSounds {
    private static final Map<Integer, MissileEngineSound> ACTIVE_ENGINES = new HashMap<>();

    private ClientMissileSounds() {
    }

    public static void ensureEngineSound(int missileId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            ACTIVE_ENGINES.clear();
            return;
        }

        ACTIVE_ENGINES.entrySet().removeIf(entry -> entry.getValue().m_7801_());
        MissileEngineSound active = ACTIVE_ENGINES.get(missileId);
        if (active != null) {
            return;
        }

        Entity entity = minecraft.f_91073_.m_6815_(missileId);
        // An id that does not resolve to a GuidedMissileEntity, or a missile already showing the
        // impact warning, gets no sound.
        if (entity instanceof GuidedMissileEntity missile && !missile.isImpactWarningActive()) {
            MissileEngineSound sound = new MissileEngineSound(missile);
            ACTIVE_ENGINES.put(missileId, sound);
            minecraft.m_91106_().m_120367_(sound);
        }
    }
}
