/*
 * Client-side exhaust smoke particle. The Provider record builds one per spawn request, passing
 * the spawn velocity and a shared SpriteSet to the private constructor, which randomizes drift,
 * base size and starting angle. Each m_5989_ call advances the angle, picks the sprite again from
 * the set and recomputes alpha from f_107224_ against the 45-tick f_107225_. Meanwhile m_5902_
 * grows the drawn size over the same span, so the puff gets fainter as it expands.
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

public final class TruckExhaustParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private float size;

    private TruckExhaustParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            SpriteSet sprites
    ) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Only vx and vz get the random offset scaled by 0.012, while vy is kept exactly as
        // spawned.
        this.f_107215_ = vx + (this.f_107223_.m_188501_() - 0.5D) * 0.012D;
        this.f_107216_ = vy;
        this.f_107217_ = vz + (this.f_107223_.m_188501_() - 0.5D) * 0.012D;
        this.f_107225_ = 45;
        this.size = 0.13F + this.f_107223_.m_188501_() * 0.035F;
        this.f_172258_ = 0.965F;
        this.f_107226_ = -0.003F;
        this.f_107219_ = false;
        // Both angle fields start equal so the first frame has no gap between them.
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2F);
        this.f_107204_ = this.f_107231_;
        this.m_107253_(0.24F, 0.26F, 0.27F);
        this.f_107230_ = 0.0F;
        this.m_108339_(sprites);
    }

    @Override
    public Particle m_6569_(float scale) {
        this.size *= scale;
        return this;
    }

    @Override
    public void m_5989_() {
        // Copying before super and adding 0.007 after keeps f_107204_ one step behind f_107231_.
        this.f_107204_ = this.f_107231_;
        super.m_5989_();
        this.f_107231_ += 0.007F;
        this.m_108339_(this.sprites);
        // With f_107225_ at 45, f_107224_ 0 gives alpha 0, f_107224_ 3 gives 0.55 × (42/45)² ≈
        // 0.48, and f_107224_ 45 gives 0.
        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        // Fade in over the first ticks, then fade out quadratically
        this.f_107230_ = 0.55F * Math.min(1.0F, (float) this.f_107224_ / 3.0F) * (1.0F - progress) * (1.0F - progress);
    }

    @Override
    public float m_5902_(float partialTick) {
        float progress = Mth.m_14036_(((float) this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
        // The multiplier runs from 0.45 to 2.1 as progress goes from 0 to 1. A size of 0.13 draws
        // at about 0.059 at spawn and 0.273 at the end, and any m_6569_ scale multiplies both.
        return this.size * (0.45F + progress * 1.65F);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz
        ) {
            return new TruckExhaustParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
