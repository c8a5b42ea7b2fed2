/*
 * Keeps up to six active explosion bursts in a shared static list. start plays a sound for the
 * position and appends a Burst, dropping the oldest first when six are already queued. At the end
 * of each client tick, clientTick lets every burst spawn the particles for its current age and
 * removes those whose tick returns false; the whole list is cleared while no level is loaded. Each
 * frame, after particles, renderShockwaves draws one or two flat rings per burst whose radius
 * grows and whose alpha fades as the burst ages.
 */
package me.lanralio.missiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.lanralio.missiles.MissilesMod;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side explosion effects: sound, timed particle bursts and a
 * rendered shockwave ring.
 */
@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientExplosionEffects {
    /**
     * Bursts in start order, so index 0 is always the oldest and is the one evicted at the cap.
     * This list is shared by start, the tick handler and the render handler, and the renderer
     * reads each burst's age from it.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Quads around each shockwave ring; each segment spans 2π/48, about 7.5 degrees.
     */
    private static final int SHOCKWAVE_SEGMENTS = 48;

    private ClientExplosionEffects() {}

    public static void start(double x, double y, double z, long seed, float scale) {
        playExplosionSound(x, y, z, seed);
        // A seventh call removes the oldest burst before adding the new one, so no more than six
        // bursts run at once however fast start is called.
        if (BURSTS.size() >= 6) {
            BURSTS.remove(0);
        }
        // The upper bound depends on the raw scale: 4.0 when scale is 3.0 or more, otherwise 1.35,
        // with 0.45 as the lower bound for both. For example, scale 2.0 is given the 1.35 bound
        // and scale 5.0 the 4.0 bound. The same seed also feeds the sound choice, so one seed
        // gives a repeatable sound and particle layout.
        BURSTS.add(new Burst(x, y, z, seed, Mth.m_14036_(scale, 0.45F, scale >= 3.0F ? 4.0F : 1.35F)));
    }

    /**
     * Plays the distant explosion sound when the local player is more than 48
     * blocks away, otherwise one of the close explosion sounds chosen from the
     * seed.
     */
    private static void playExplosionSound(final double x, final double y, final double z, final long seed) {
        final Minecraft minecraft = Minecraft.m_91087_();
        final ClientLevel level = minecraft.f_91073_;
        final LocalPlayer player = minecraft.f_91074_;
        // Without a level or local player the sound is skipped, but start still queues the burst.
        if (level == null || player == null) {
            return;
        }
        final double distanceSquared = player.m_20275_(x, y, z);
        // Squared distances are compared so no square root is needed; 48 squared is 2304.
        if (distanceSquared > 48.0 * 48.0) {
            level.m_7785_(x, y, z, MissilesMod.DISTANT_EXPLOSION_SOUND.get(), SoundSource.BLOCKS, 8.0F, 1.0F, false);
            return;
        }
        final SoundEvent[] closeSounds = new SoundEvent[] {
            MissilesMod.CLOSE_EXPLOSION_SOUND.get(),
            MissilesMod.CLOSE_EXPLOSION_2_SOUND.get(),
            MissilesMod.CLOSE_EXPLOSION_3_SOUND.get()
        };
        // A separate random seeded with the same seed, so the sound pick and pitch repeat for a
        // given seed and do not consume values from the Burst's own random.
        final RandomSource soundRandom = RandomSource.m_216335_(seed);
        final SoundEvent sound = closeSounds[soundRandom.m_188503_(closeSounds.length)];
        // Pitch is 0.96 plus 0.08 times the second value drawn from soundRandom; the first value
        // picked the sound.
        level.m_7785_(x, y, z, sound, SoundSource.BLOCKS, 6.0F, 0.96F + soundRandom.m_188501_() * 0.08F, false);
    }

    @SubscribeEvent
    public static void clientTick(final TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each burst ages once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no level loaded, pending bursts are dropped so they cannot resume in a later world.
        if (level == null) {
            BURSTS.clear();
            return;
        }
        // Removing through the iterator drops finished bursts during the walk without skipping or
        // shifting entries.
        final Iterator<Burst> iterator = BURSTS.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick(level)) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void renderShockwaves(final RenderLevelStageEvent event) {
        // Drawing happens only at the after-particles stage and only when bursts exist, so idle
        // frames request no buffer.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BURSTS.isEmpty()) {
            return;
        }

        final Camera camera = event.getCamera();
        final Vec3 cameraPosition = camera.m_90583_();
        final PoseStack poseStack = event.getPoseStack();
        final MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // One consumer is shared by every ring of every burst and flushed once at the end.
        final VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        boolean rendered = false;

        for (final Burst burst : BURSTS) {
            // Ring lifetime is 32 × scale ticks, smoothed by the partial tick. For example, at
            // scale 1.0, age 16 and partial tick 0 the progress is 0.5. This is shorter than a
            // burst's own life of about 100 × scale ticks, so older bursts skip the ring.
            final float progress = Mth.m_14036_((burst.age + event.getPartialTick()) / (32.0F * burst.scale), 0.0F, 1.0F);
            if (progress >= 1.0F) {
                continue;
            }
            // At scale 1.0 and progress 0.5, radius is 11.2 and width 0.95, and alpha is 210 ×
            // 0.25 = 52.5 before m_14143_.
            final float radius = (1.2F + progress * 20.0F) * burst.scale;
            final float width = (1.55F - progress * 1.2F) * burst.scale;
            final int alpha = Mth.m_14143_(210.0F * (1.0F - progress) * (1.0F - progress));
            poseStack.m_85836_();
            // The offset is relative to the camera position, because the pose stack is centred on
            // the camera. The ring is lifted 0.18 above the burst's y.
            poseStack.m_85837_(burst.x - cameraPosition.f_82479_, burst.y + 0.18 - cameraPosition.f_82480_,
                burst.z - cameraPosition.f_82481_);
            final Matrix4f matrix = poseStack.m_85850_().m_252922_();
            shockwaveRing(consumer, matrix, radius, width, 255, 191, 78, alpha);
            // A second, smaller ring appears once progress passes 0.18. It sits at 72% of the
            // radius, is 58% as wide, uses a redder colour and has half the alpha.
            if (progress > 0.18F) {
                shockwaveRing(consumer, matrix, radius * 0.72F, width * 0.58F, 255, 79, 12, alpha / 2);
            }
            // Pops the push made at the start of this iteration, so every burst starts from the
            // same camera-relative pose.
            poseStack.m_85849_();
            rendered = true;
        }

        // The buffer is flushed only if at least one ring was written, since every burst may be
        // past its ring lifetime.
        if (rendered) {
            buffers.m_109912_(RenderType.m_110502_());
        }
    }

    /**
     * Writes SHOCKWAVE_SEGMENTS quads forming an annulus. The outer edge uses the given alpha and
     * the inner edge alpha 0, so each quad fades toward the centre. Every segment is emitted twice
     * with opposite winding, so the ring shows from above and below whatever face culling is in
     * effect.
     */
    private static void shockwaveRing(final VertexConsumer consumer, final Matrix4f matrix, final float radius,
        final float width, final int red, final int green, final int blue, final int alpha) {
        // The inner radius is floored at 0, because width can exceed radius. For example, at scale
        // 1.0 and progress 0 the radius is 1.2 and the width 1.55, which gives a filled disc.
        final float inner = Math.max(0.0F, radius - width);
        for (int i = 0; i < SHOCKWAVE_SEGMENTS; i++) {
            // 6.2831855F is 2π, so segment i spans angles i/48 to (i+1)/48 of a full turn.
            final double angleA = 6.2831855F * i / SHOCKWAVE_SEGMENTS;
            final double angleB = 6.2831855F * (i + 1) / SHOCKWAVE_SEGMENTS;
            final float cosineA = (float) Math.cos(angleA);
            final float sineA = (float) Math.sin(angleA);
            final float cosineB = (float) Math.cos(angleB);
            final float sineB = (float) Math.sin(angleB);

            consumer.m_252986_(matrix, cosineA * radius, 0.0F, sineA * radius)
                .m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, cosineA * inner, 0.0F, sineA * inner)
                .m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineB * inner, 0.0F, sineB * inner)
                .m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineB * radius, 0.0F, sineB * radius)
                .m_6122_(red, green, blue, alpha).m_5752_();

            // The same quad again with its vertices in reverse order, the back face of the segment
            // above.
            consumer.m_252986_(matrix, cosineB * radius, 0.0F, sineB * radius)
                .m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, cosineB * inner, 0.0F, sineB * inner)
                .m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineA * inner, 0.0F, sineA * inner)
                .m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineA * radius, 0.0F, sineA * radius)
                .m_6122_(red, green, blue, alpha).m_5752_();
        }
    }

    /**
     * Particle schedule for one explosion, driven by its age in ticks. The Burst's own random,
     * seeded from start's seed, makes every spawn position repeatable.
     */
    private static final class Burst {
        private final double x;
        private final double y;
        private final double z;
        private final RandomSource random;
        private final float scale;
        /**
         * Ticks elapsed so far. It is increased at the end of tick and is also read by
         * renderShockwaves for the ring progress.
         */
        private int age;

        private Burst(final double x, final double y, final double z, final long seed, final float scale) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.random = RandomSource.m_216335_(seed);
            this.scale = scale;
        }

        /**
         * Spawns the particles due at the current age, then advances the age. It returns false
         * once age exceeds m_14167_ of 100 × scale, which at scale 1.35 is about 135 ticks.
         */
        private boolean tick(final ClientLevel level) {
            // Rising particle column, only for bursts of scale 3.0 and above.
            if (scale >= 3.0F && age < 160 && (age & 1) == 0) {
                // The column rises 0.5 and widens 0.2 per tick until age 100, then holds at height
                // 54 and radius 24. It keeps spawning every other tick until age 160, which only
                // bursts with scale above 1.6 reach.
                final double height = 4.0 + Math.min(age, 100) * 0.5;
                final double radius = 4.0 + Math.min(age, 100) * 0.2;
                for (int i = 0; i < 12; i++) {
                    final double angle = random.m_188500_() * Math.PI * 2.0;
                    final double distance = Math.sqrt(random.m_188500_()) * radius;
                    level.m_6493_(ParticleTypes.f_123778_, true,
                        x + Math.cos(angle) * distance,
                        y + height + random.m_188583_() * 2.5,
                        z + Math.sin(angle) * distance,
                        0.0, 0.06, 0.0);
                    level.m_6493_(ParticleTypes.f_123778_, true,
                        x + random.m_188583_() * 2.5,
                        y + random.m_188500_() * height,
                        z + random.m_188583_() * 2.5,
                        0.0, 0.08, 0.0);
                }
            }

            // Opening blast on the first tick: centre burst, fireballs,
            // fast outward particles and debris from the block underneath.
            if (age == 0) {
                level.m_7106_(ParticleTypes.f_123747_, x, y, z, 0.0, 0.0, 0.0);
                // At least 4 fireballs, otherwise m_14167_ of 9 × scale; at scale 1.35 that is
                // 12.15 before rounding.
                for (int i = 0; i < Math.max(4, Mth.m_14167_(9.0F * scale)); i++) {
                    final Vec3 direction = randomDirection();
                    final double offset = random.m_188500_() * 1.3 * scale;
                    final double size = (2.6 + random.m_188500_() * 2.8) * scale;
                    level.m_7106_(MissilesMod.EXPLOSION_FIREBALL.get(),
                        x + direction.f_82479_ * offset, y + 0.4 + direction.f_82480_ * offset,
                        z + direction.f_82481_ * offset, size, 0.0, 0.0);
                }
                // Every fourth particle, where i & 3 is 0, uses the first particle type and the
                // rest use the second.
                for (int i = 0; i < Math.max(20, Mth.m_14167_(56.0F * scale)); i++) {
                    final Vec3 direction = randomDirection();
                    // Speed grows with the square root of scale, so a scale-4.0 blast throws
                    // particles twice as fast as a scale-1.0 blast, not four times.
                    final double speed = (0.42 + random.m_188500_() * 1.15) * Math.sqrt(scale);
                    final Vec3 velocity = direction.m_82490_(speed);
                    level.m_7106_((i & 3) == 0 ? ParticleTypes.f_123756_ : ParticleTypes.f_175830_,
                        x, y + 0.3, z, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
                }
                // Debris takes its texture from the block 0.2 below the burst centre, with a
                // fallback block state when the m_60795_ check passes.
                BlockState debrisState = level.m_8055_(BlockPos.m_274561_(x, y - 0.2, z));
                if (debrisState.m_60795_()) {
                    debrisState = Blocks.f_50069_.m_49966_();
                }
                final BlockParticleOption debris =
                    new BlockParticleOption(ParticleTypes.f_123794_, debrisState);
                for (int i = 0; i < Math.max(16, Mth.m_14167_(42.0F * scale)); i++) {
                    final Vec3 direction = randomDirection();
                    final double speed = (0.24 + random.m_188500_() * 0.68) * Math.sqrt(scale);
                    // The vertical speed takes the absolute value plus 0.18, so debris always
                    // leaves moving upward.
                    level.m_7106_(debris, x, y + 0.2, z,
                        direction.f_82479_ * speed,
                        Math.abs(direction.f_82480_) * speed + 0.18,
                        direction.f_82481_ * speed);
                }
            }

            if (age <= 20) {
                // The fireball count tapers from 3 to 2 to 1 over ages 0–7, 8–15 and 16–20. The
                // shell radius grows by 0.32 × scale each tick, and its vertical offset is
                // squashed to 0.7.
                final int fireballs = age < 8 ? 3 : (age < 16 ? 2 : 1);
                final double radius = (0.65 + age * 0.32) * scale;
                for (int i = 0; i < fireballs; i++) {
                    final Vec3 direction = randomDirection();
                    final double size = (2.2 + random.m_188500_() * 2.4) * scale;
                    level.m_7106_(MissilesMod.EXPLOSION_FIREBALL.get(),
                        x + direction.f_82479_ * radius,
                        y + 0.8 + direction.f_82480_ * radius * 0.7,
                        z + direction.f_82481_ * radius,
                        size, 0.0, 0.0);
                }
            }

            // A ground smoke ring is spawned every other tick up to age 24, with evenly spaced
            // points moving outward. At scale 1.0 and age 24 the radius is 15.88, with max(10,
            // m_14167_(18)) points.
            if (age <= 24 && (age & 1) == 0) {
                final double radius = (1.0 + age * 0.62) * scale;
                final int points = Math.max(10, Mth.m_14167_(18.0F * scale));
                for (int i = 0; i < points; i++) {
                    final double angle = Math.PI * 2.0 * i / points;
                    final double cosine = Math.cos(angle);
                    final double sine = Math.sin(angle);
                    level.m_7106_(MissilesMod.EXPLOSION_SMOKE.get(),
                        x + cosine * radius, y + 0.12 + random.m_188500_() * 0.35, z + sine * radius,
                        cosine * 0.11, 0.012, sine * 0.11);
                }
            }

            // A second centre burst, one block higher, 12 ticks after the first.
            if (age == 12) {
                level.m_7106_(ParticleTypes.f_123747_, x, y + 1.0, z, 0.0, 0.0, 0.0);
            }

            if (age < 88) {
                // Smoke per tick tapers from 8 to 5 to 3 over ages 0–23, 24–57 and 58–87. Its base
                // height rises 0.06 per tick of age, and its spread widens 0.035 × scale per tick.
                final int smokeCount = age < 24 ? 8 : (age < 58 ? 5 : 3);
                for (int i = 0; i < smokeCount; i++) {
                    final double spread = (0.7 + age * 0.035) * scale;
                    final double px = x + random.m_188583_() * spread;
                    final double py = y + 0.35 + age * 0.06 + random.m_188500_() * 1.45;
                    final double pz = z + random.m_188583_() * spread;
                    level.m_7106_(MissilesMod.EXPLOSION_SMOKE.get(), px, py, pz,
                        random.m_188583_() * 0.027, 0.045 + random.m_188500_() * 0.065,
                        random.m_188583_() * 0.027);
                }
            }

            // Two extra fireballs every third tick from age 0 to 33, which makes 12 spawn ticks.
            if (age < 36 && age % 3 == 0) {
                for (int i = 0; i < 2; i++) {
                    final double spread = (0.9 + age * 0.11) * scale;
                    level.m_7106_(MissilesMod.EXPLOSION_FIREBALL.get(),
                        x + random.m_188583_() * spread, y + 0.5 + random.m_188500_() * 3.0,
                        z + random.m_188583_() * spread, (1.1 + random.m_188500_() * 1.5) * scale, 0.0, 0.0);
                }
            }
            // The age is advanced only after spawning, so the age-0 blast runs on the very first
            // tick.
            age++;
            return age <= Mth.m_14167_(100.0F * scale);
        }

        /**
         * Divides three random components by their length to give a unit direction. A length below
         * 1.0E-6 falls back to straight up instead of dividing by almost zero.
         */
        private Vec3 randomDirection() {
            final double vx = random.m_188583_();
            final double vy = random.m_188583_();
            final double vz = random.m_188583_();
            final double length = Math.sqrt(vx * vx + vy * vy + vz * vz);
            if (length < 1.0E-6) {
                return new Vec3(0.0, 1.0, 0.0);
            }
            return new Vec3(vx / length, vy / length, vz / length);
        }
    }
}
