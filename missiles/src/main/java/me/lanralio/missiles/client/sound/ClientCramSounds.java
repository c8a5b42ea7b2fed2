/*
 * Plays two looping client-side sounds for each turret block entity, a warning loop and a firing
 * loop, each following the turret's warning() and firing() flags. The sounds for each turret are
 * kept in a weak map keyed by the block entity. ensure starts a loop when its flag is set and no
 * instance is playing, or the last one has stopped, and stops it when the flag clears. Each
 * playing sound also stops itself when its flag drops, or when its turret is removed or no longer
 * in the client's current level.
 */
package me.lanralio.missiles.client.sound;

import java.util.Map;
import java.util.WeakHashMap;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.CramBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class ClientCramSounds {
    /**
     * Slot 0 holds the warning loop and slot 1 the firing loop. Weak keys let a discarded turret's
     * entry vanish without an explicit remove.
     */
    private static final Map<CramBlockEntity, TurretSound[]> SOUNDS = new WeakHashMap<>();

    private ClientCramSounds() {}

    private static final class TurretSound extends AbstractTickableSoundInstance {
        private final CramBlockEntity turret;
        private final boolean gun;

        private TurretSound(CramBlockEntity turret, boolean gun) {
            super(gun ? MissilesMod.CRAM_FIRE_SOUND.get() : MissilesMod.CRAM_WARNING_SOUND.get(), SoundSource.BLOCKS, RandomSource.m_216327_());
            this.turret = turret;
            this.gun = gun;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = gun ? 2.5F : 4.0F;
            this.f_119574_ = 1.0F;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            // The sound sits at the horizontal centre of the turret's block and two blocks above
            // its base.
            this.f_119575_ = turret.m_58899_().m_123341_() + 0.5D;
            this.f_119576_ = turret.m_58899_().m_123342_() + 2.0D;
            this.f_119577_ = turret.m_58899_().m_123343_() + 0.5D;
        }

        @Override
        public void m_7788_() {
            // The map entry is dropped here as well, so a later ensure builds fresh slots instead
            // of reusing stale ones.
            if (this.turret.m_58901_() || this.turret.m_58904_() != Minecraft.m_91087_().f_91073_) {
                SOUNDS.remove(this.turret);
                m_119609_();
                return;
            }

            // A stopped instance is not restarted; ensure replaces it with a new one when the flag
            // is set again.
            if (gun ? !turret.firing() : !turret.warning()) {
                m_119609_();
            }
        }
    }

    public static void ensure(CramBlockEntity turret) {
        Minecraft client = Minecraft.m_91087_();
        // Turrets outside the client's current level are ignored, and nothing changes while the
        // game is paused.
        if (turret.m_58904_() != client.f_91073_ || client.m_91104_()) {
            return;
        }

        TurretSound[] sounds = SOUNDS.get(turret);
        // The slot array is only created once a flag is set, so idle turrets never get a map
        // entry.
        if (sounds == null && (turret.warning() || turret.firing())) {
            sounds = new TurretSound[2];
            SOUNDS.put(turret, sounds);
        }
        if (sounds == null) {
            return;
        }

        for (int index = 0; index < sounds.length; index++) {
            boolean active = index == 0 ? turret.warning() : turret.firing();
            if (!active && sounds[index] != null) {
                client.m_91106_().m_120399_(sounds[index]);
                sounds[index] = null;
            }
            // A finished instance is replaced by a new one rather than queued again.
            if (active && (sounds[index] == null || sounds[index].m_7801_())) {
                sounds[index] = new TurretSound(turret, index == 1);
                client.m_91106_().m_120367_(sounds[index]);
            }
        }

        // With both flags off the entry is removed, so the next activation starts from empty
        // slots.
        if (!turret.warning() && !turret.firing()) {
            SOUNDS.remove(turret);
        }
    }
}
