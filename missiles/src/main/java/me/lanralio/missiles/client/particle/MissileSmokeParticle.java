/*
 * Spawns missile trail smoke in one of two looks, chosen by the provider: a smaller orange puff,
 * or a larger whitish puff whose second and third colour values vary slightly. Both move with the
 * velocities passed in, grow linearly from 0.65 to 3.15 times their base size, and take their
 * alpha from a formula in m_5989_ that replaces the value set in the constructor.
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

public final class MissileSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    private MissileSmokeParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ,
            SpriteSet sprites,
            boolean orange) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107215_ = velocityX;
        this.f_107216_ = velocityY;
        this.f_107217_ = velocityZ;
        this.f_172258_ = 0.93F;
        this.f_107226_ = -0.012F;
        this.f_107219_ = false;
        this.f_107225_ = 42 + this.f_107223_.m_188503_(30);
        // The orange base is 0.42 plus 0.32 times a random float, and the white base is 0.55 plus
        // 0.48 times one, so white puffs start larger.
        this.baseSize = orange ? 0.42F + this.f_107223_.m_188501_() * 0.32F : 0.55F + this.f_107223_.m_188501_() * 0.48F;
        this.f_107663_ = this.baseSize;
        if (orange) {
            m_107253_(1.0F, 0.32F + this.f_107223_.m_188501_() * 0.12F, 0.045F);
            // This starting alpha lasts only until the first tick, when m_5989_ recomputes it for
            // both variants.
            this.f_107230_ = 0.78F;
        } else {
            float whiteness = 0.88F + this.f_107223_.m_188501_() * 0.10F;
            // The third colour value is kept at 91% of the second.
            m_107253_(1.0F, whiteness, whiteness * 0.91F);
            this.f_107230_ = 0.9F;
        }
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.m_108339_(this.sprites);
        // The ratio is not clamped here, so a ratio past 1 gives a negative product that the clamp
        // below turns into zero.
        float lifetimeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // Capped at 0.9 while (1 - ratio) × 1.15 is larger, i.e. up to a ratio of about 0.217;
        // e.g. at 0.5 alpha is 0.575.
        this.f_107230_ = Mth.m_14036_((1.0F - lifetimeRatio) * 1.15F, 0.0F, 0.9F);
    }

    public float m_5902_(float partialTicks) {
        float lifetimeRatio = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        // Grows linearly rather than along an eased curve; at a ratio of 0.5 the size is 1.9 ×
        // baseSize.
        return this.baseSize * (0.65F + lifetimeRatio * 2.50F);
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        /**
         * Fixed for each provider instance, so one provider only ever produces one of the two
         * variants.
         */
        private final boolean orange;

        public Provider(SpriteSet sprites, boolean orange) {
            this.sprites = sprites;
            this.orange = orange;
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
            return new MissileSmokeParticle(
                    level, x, y, z, velocityX, velocityY, velocityZ, this.sprites, this.orange);
        }
    }
}
