/*
 * Plays the engine sound at a guided missile's position and moves it with the missile on each
 * tick. f_119574_ starts at 1.0 and is then set from the missile's speed.
 */
package me.lanralio.missiles.client.sound;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class MissileEngineSound extends AbstractTickableSoundInstance {
    private final GuidedMissileEntity missile;

    public MissileEngineSound(GuidedMissileEntity missile) {
        super(MissilesMod.ENGINE_SOUND.get(), SoundSource.BLOCKS, RandomSource.m_216327_());
        this.missile = missile;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 4.0F;
        this.f_119574_ = 1.0F;
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
        // Sets the position now, before the first tick runs.
        updatePosition();
    }

    @Override
    public void m_7788_() {
        // A removed missile, or one showing the impact warning, ends the sound through m_119609_
        // and skips the position and speed updates.
        if (missile.m_213877_() || missile.isImpactWarningActive()) {
            m_119609_();
            return;
        }

        updatePosition();
        double speed = missile.m_20184_().m_82553_();
        // The value starts at 0.84 for a missile at rest and rises by 0.24 per unit of speed,
        // capped at 1.18. A speed of 0.5 gives 0.96, and any speed from about 1.42 upward gives
        // 1.18.
        this.f_119574_ = (float) Math.min(1.18D, 0.84D + speed * 0.24D);
    }

    private void updatePosition() {
        this.f_119575_ = missile.m_20185_();
        this.f_119576_ = missile.m_20186_();
        this.f_119577_ = missile.m_20189_();
    }
}
