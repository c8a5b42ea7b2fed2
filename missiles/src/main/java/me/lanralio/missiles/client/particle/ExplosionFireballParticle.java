/*
 * Spawns a fireball sprite that grows from 0.48 to 1.40 times its base size along an eased curve,
 * turns slowly, swaps sprites as it ages and fades out over the last 28% of its life. The provider
 * passes its first velocity argument on as the size and ignores the other two.
 */
package me.lanralio.missiles.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class ExplosionFireballParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    private ExplosionFireballParticle(ClientLevel level, double x, double y, double z, double size, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Uses the absolute value with a floor of 0.5, so a zero or negative argument still gives
        // a visible fireball.
        this.baseSize = (float) Math.max(0.5D, Math.abs(size));
        this.f_107225_ = 28 + this.f_107223_.m_188503_(11);
        this.f_107219_ = false;
        this.f_107230_ = 1.0F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        // Copies f_107231_ into f_107204_ before it advances by 0.035, so the two fields hold the
        // values from consecutive ticks.
        this.f_107204_ = this.f_107231_;
        super.m_5989_();
        this.f_107231_ += 0.035F;
        this.m_108339_(this.sprites);

        float lifetimeRatio = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Stays opaque until 72% of the life, then drops linearly to zero; e.g. at a ratio of 0.86
        // alpha is 0.14 / 0.28 = 0.5.
        this.f_107230_ = lifetimeRatio < 0.72F ? 1.0F : Mth.m_14036_((1.0F - lifetimeRatio) / 0.28F, 0.0F, 1.0F);
    }

    public float m_5902_(float partialTicks) {
        float lifetimeRatio = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        // Smoothstep of the ratio; e.g. at 0.5 it gives 0.5, so the size is (0.48 + 0.46) ×
        // baseSize = 0.94 × baseSize.
        float easedLife = lifetimeRatio * lifetimeRatio * (3.0F - 2.0F * lifetimeRatio);
        return this.baseSize * (0.48F + easedLife * 0.92F);
    }

    @Override
    protected int m_6355_(float partialTicks) {
        // Full brightness: the fireball glows regardless of surrounding light
        return 15728880;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double size,
                double unusedY,
                double unusedZ) {
            return new ExplosionFireballParticle(level, x, y, z, size, this.sprites);
        }
    }
}
