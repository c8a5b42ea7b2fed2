/*
 * Spawns explosion smoke that moves with the given velocity, with f_172258_ set to 0.96 and
 * f_107226_ set to a small negative value. It grows from 0.62 to 2.87 times a random base size
 * along an eased curve, gets darker as it ages and fades out over the last 32% of its life. It
 * draws at full brightness for its first ten ticks and with the inherited light after that.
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

public final class ExplosionSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    private ExplosionSmokeParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ,
            SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107215_ = velocityX;
        this.f_107216_ = velocityY;
        this.f_107217_ = velocityZ;
        this.f_172258_ = 0.96F;
        this.f_107226_ = -0.006F;
        this.f_107219_ = false;
        this.f_107225_ = 80 + this.f_107223_.m_188503_(36);
        this.baseSize = 0.78F + this.f_107223_.m_188501_() * 0.68F;
        this.f_107230_ = 0.9F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        // Uses the same spin bookkeeping as the fireball, but at a slower 0.004 per tick.
        this.f_107204_ = this.f_107231_;
        super.m_5989_();
        this.f_107231_ += 0.004F;
        this.m_108339_(this.sprites);

        float lifetimeRatio = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Derives the shade from the ratio through m_14179_ with the end values 0.78 and 0.31; the
        // second and third colour values passed on stay at 91% and 80% of it.
        float shade = Mth.m_14179_(lifetimeRatio, 0.78F, 0.31F);
        this.m_107253_(shade, shade * 0.91F, shade * 0.80F);
        // Holds at 0.9 until 68% of the life, then falls linearly to zero; e.g. at a ratio of 0.84
        // alpha is 0.16 / 0.32 × 0.9 = 0.45.
        this.f_107230_ = lifetimeRatio < 0.68F ? 0.9F : Mth.m_14036_((1.0F - lifetimeRatio) / 0.32F * 0.9F, 0.0F, 0.9F);
    }

    public float m_5902_(float partialTicks) {
        float lifetimeRatio = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        float easedLife = lifetimeRatio * lifetimeRatio * (3.0F - 2.0F * lifetimeRatio);
        // Uses the fireball's eased curve with a wider range: at a ratio of 0.5 the size is (0.62
        // + 1.125) × baseSize = 1.745 × baseSize.
        return this.baseSize * (0.62F + easedLife * 2.25F);
    }

    @Override
    protected int m_6355_(float partialTicks) {
        // Fully lit for the first ticks while still near the blast
        return this.f_107224_ < 10 ? 15728880 : super.m_6355_(partialTicks);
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
                double velocityX,
                double velocityY,
                double velocityZ) {
            // Passes all three velocity arguments straight through.
            return new ExplosionSmokeParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
