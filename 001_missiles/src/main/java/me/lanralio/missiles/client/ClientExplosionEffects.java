/*
 * Client-only explosion visuals and sound. start plays a sound chosen by distance and queues a
 * Burst in a shared static list that holds at most six bursts. On the end phase of each client
 * tick, every burst spawns its particles for that age and is dropped once its lifetime is over.
 * After particles are drawn each frame, every live burst also renders one or two expanding flat
 * rings. Each burst seeds its own RandomSource, so equal seeds repeat the same sequence of random
 * draws. Scale is clamped once in start and then drives lifetime, particle counts, spread and ring
 * size.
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

@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientExplosionEffects {

    /**
     * Appended in start and pruned by clientTick. renderShockwaves reads it without changing it.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Each ring is built from 48 angular segments, one quad pair per segment.
     */
    private static final int SHOCKWAVE_SEGMENTS = 48;

    private ClientExplosionEffects() {
    }

    public static void start(double x, double y, double z, long seed, float scale) {
        playExplosionSound(x, y, z, seed);
        if (BURSTS.size() >= 6) {
            // Adds always go to the end, so index 0 is the oldest burst; a seventh call evicts the
            // first.
            BURSTS.remove(0);
        }
        // Scale is limited to 0.45 to 1.35, so a request of 2.0 becomes 1.35.
        BURSTS.add(new Burst(x, y, z, seed, Mth.m_14036_(scale, 0.45F, 1.35F)));
    }

    private static void playExplosionSound(double x, double y, double z, long seed) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (level == null || player == null) {
            return;
        }

        double distanceSquared = player.m_20275_(x, y, z);
        // Compares squared distance against 48² = 2304, which avoids a square root. Beyond 48
        // blocks a single louder distant sound plays instead of a close one.
        if (distanceSquared > 48.0 * 48.0) {
            level.m_7785_(
                    x,
                    y,
                    z,
                    MissilesMod.DISTANT_EXPLOSION_SOUND.get(),
                    SoundSource.BLOCKS,
                    8.0F,
                    1.0F,
                    false
            );
            return;
        }

        SoundEvent[] closeSounds = new SoundEvent[]{
                MissilesMod.CLOSE_EXPLOSION_SOUND.get(),
                MissilesMod.CLOSE_EXPLOSION_2_SOUND.get(),
                MissilesMod.CLOSE_EXPLOSION_3_SOUND.get()
        };
        // A separate generator from the same seed makes the choice among the three close sounds,
        // and the pitch from 0.96 to 1.04, repeatable per seed.
        RandomSource soundRandom = RandomSource.m_216335_(seed);
        SoundEvent sound = closeSounds[soundRandom.m_188503_(closeSounds.length)];
        level.m_7785_(
                x,
                y,
                z,
                sound,
                SoundSource.BLOCKS,
                6.0F,
                0.96F + soundRandom.m_188501_() * 0.08F,
                false
        );
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Only the end phase is handled, so each burst advances once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            // Without a level the pending bursts are discarded, so none carry over into the next
            // world.
            BURSTS.clear();
            return;
        }

        Iterator<Burst> iterator = BURSTS.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick(level)) {
                // Removal goes through the iterator, which lets finished bursts be dropped during
                // the loop.
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void renderShockwaves(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BURSTS.isEmpty()) {
            return;
        }

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // One consumer is shared by all bursts and flushed once after the loop.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
        boolean rendered = false;

        for (Burst burst : BURSTS) {
            // The ring lasts 32 × scale ticks, much shorter than the burst itself. At scale 1, age
            // 16 and partial tick 0, progress is 0.5: radius 11.2, width 0.95, alpha floor(210 ×
            // 0.25) = 52. From progress 1 onward the burst is skipped here.
            float progress = Mth.m_14036_((burst.age + event.getPartialTick()) / (32.0F * burst.scale), 0.0F, 1.0F);
            if (progress >= 1.0F) {
                continue;
            }

            float radius = (1.20F + progress * 20.0F) * burst.scale;
            float width = (1.55F - progress * 1.20F) * burst.scale;
            int alpha = Mth.m_14143_(210.0F * (1.0F - progress) * (1.0F - progress));
            poseStack.m_85836_();
            // The pose stack is relative to the camera, so the burst position is shifted by the
            // camera position. The ring sits 0.18 above the burst's y.
            poseStack.m_85837_(
                    burst.x - cameraPosition.f_82479_,
                    burst.y + 0.18 - cameraPosition.f_82480_,
                    burst.z - cameraPosition.f_82481_
            );
            Matrix4f matrix = poseStack.m_85850_().m_252922_();

            shockwaveRing(consumer, matrix, radius, width, 255, 191, 78, alpha);
            // The second, redder ring appears only after 18% progress, at 72% radius, 58% width
            // and half alpha.
            if (progress > 0.18F) {
                shockwaveRing(consumer, matrix, radius * 0.72F, width * 0.58F, 255, 79, 12, alpha / 2);
            }

            poseStack.m_85849_();
            rendered = true;
        }

        if (rendered) {
            // The batch is flushed only when at least one ring was emitted.
            buffers.m_109912_(RenderType.m_110502_());
        }
    }

    /**
     * Each segment's inner edge has alpha 0 and its outer edge the given alpha, so the band fades
     * inward. inner is clamped at 0; at progress 0 and scale 1, radius 1.2 minus width 1.55 gives
     * 0, and the ring draws as a filled disc.
     */
    private static void shockwaveRing(VertexConsumer consumer, Matrix4f matrix, float radius, float width, int red, int green, int blue, int alpha) {
        float inner = Math.max(0.0F, radius - width);
        for (int i = 0; i < SHOCKWAVE_SEGMENTS; i++) {
            double angleA = (float) Math.PI * 2.0F * i / SHOCKWAVE_SEGMENTS;
            double angleB = (float) Math.PI * 2.0F * (i + 1) / SHOCKWAVE_SEGMENTS;
            float cosineA = (float) Math.cos(angleA);
            float sineA = (float) Math.sin(angleA);
            float cosineB = (float) Math.cos(angleB);
            float sineB = (float) Math.sin(angleB);

            consumer.m_252986_(matrix, cosineA * radius, 0.0F, sineA * radius).m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, cosineA * inner, 0.0F, sineA * inner).m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineB * inner, 0.0F, sineB * inner).m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineB * radius, 0.0F, sineB * radius).m_6122_(red, green, blue, alpha).m_5752_();

            // The same quad is emitted again with reversed winding, so the ring shows from above
            // and below.
            consumer.m_252986_(matrix, cosineB * radius, 0.0F, sineB * radius).m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, cosineB * inner, 0.0F, sineB * inner).m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineA * inner, 0.0F, sineA * inner).m_6122_(red, green, blue, 0).m_5752_();
            consumer.m_252986_(matrix, cosineA * radius, 0.0F, sineA * radius).m_6122_(red, green, blue, alpha).m_5752_();
        }
    }

    private static final class Burst {

        private final double x;
        private final double y;
        private final double z;
        private final RandomSource random;
        private final float scale;
        /**
         * Counts the ticks already processed. It is also read by the renderer for ring progress.
         */
        private int age;

        private Burst(double x, double y, double z, long seed, float scale) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.random = RandomSource.m_216335_(seed);
            this.scale = scale;
        }

        /**
         * Returns false once the burst has outlived ceil(100 × scale) ticks. The effects are keyed
         * on age: an opening burst at age 0, then fireballs, smoke rings, a second flash and
         * rising smoke, each in its own age window.
         */
        private boolean tick(ClientLevel level) {
            if (age == 0) {
                level.m_7106_(ParticleTypes.f_123747_, x, y, z, 0.0, 0.0, 0.0);

                // Particle counts have floors: at scale 1 this gives 9 fireballs, at 0.45 it gives
                // ceil(4.05) = 5.
                for (int i = 0; i < Math.max(4, Mth.m_14167_(9.0F * scale)); i++) {
                    Vec3 direction = randomDirection();
                    double offset = random.m_188500_() * 1.30 * scale;
                    double size = (2.6 + random.m_188500_() * 2.8) * scale;
                    // For the fireball particles, the size goes in the first speed slot and the
                    // other two are zero.
                    level.m_7106_(
                            MissilesMod.EXPLOSION_FIREBALL.get(),
                            x + direction.f_82479_ * offset,
                            y + 0.4 + direction.f_82480_ * offset,
                            z + direction.f_82481_ * offset,
                            size,
                            0.0,
                            0.0
                    );
                }

                for (int i = 0; i < Math.max(20, Mth.m_14167_(56.0F * scale)); i++) {
                    Vec3 direction = randomDirection();
                    double speed = (0.42 + random.m_188500_() * 1.15) * Math.sqrt(scale);
                    Vec3 velocity = direction.m_82490_(speed);
                    // Every fourth spark, where i & 3 equals 0, uses the other particle type.
                    level.m_7106_(
                            ((i & 3) == 0) ? ParticleTypes.f_123756_ : ParticleTypes.f_175830_,
                            x,
                            y + 0.3,
                            z,
                            velocity.f_82479_,
                            velocity.f_82480_,
                            velocity.f_82481_
                    );
                }

                // Debris takes the texture of the block just below the centre. When that is air, a
                // fixed block's default state is used instead.
                BlockState debrisState = level.m_8055_(BlockPos.m_274561_(x, y - 0.2, z));
                if (debrisState.m_60795_()) {
                    debrisState = Blocks.f_50069_.m_49966_();
                }
                BlockParticleOption debris = new BlockParticleOption(ParticleTypes.f_123794_, debrisState);
                for (int i = 0; i < Math.max(16, Mth.m_14167_(42.0F * scale)); i++) {
                    Vec3 direction = randomDirection();
                    double speed = (0.24 + random.m_188500_() * 0.68) * Math.sqrt(scale);
                    level.m_7106_(
                            debris,
                            x,
                            y + 0.2,
                            z,
                            direction.f_82479_ * speed,
                            Math.abs(direction.f_82480_) * speed + 0.18,
                            direction.f_82481_ * speed
                    );
                }
            }

            if (age <= 20) {
                int fireballs = age < 8 ? 3 : age < 16 ? 2 : 1;
                // The fireball shell grows 0.32 per tick; at age 10 and scale 1 its radius is
                // 3.85.
                double radius = (0.65 + age * 0.32) * scale;
                for (int i = 0; i < fireballs; i++) {
                    Vec3 direction = randomDirection();
                    double size = (2.2 + random.m_188500_() * 2.4) * scale;
                    level.m_7106_(
                            MissilesMod.EXPLOSION_FIREBALL.get(),
                            x + direction.f_82479_ * radius,
                            y + 0.8 + direction.f_82480_ * radius * 0.7,
                            z + direction.f_82481_ * radius,
                            size,
                            0.0,
                            0.0
                    );
                }
            }

            // Even ages up to 24 emit an expanding ground ring of smoke with outward speed 0.11.
            // At scale 1 it has 18 points, with never fewer than 10.
            if (age <= 24 && (age & 1) == 0) {
                double radius = (1.0 + age * 0.62) * scale;
                int points = Math.max(10, Mth.m_14167_(18.0F * scale));
                for (int i = 0; i < points; i++) {
                    double angle = Math.PI * 2.0 * i / points;
                    double cosine = Math.cos(angle);
                    double sine = Math.sin(angle);
                    level.m_7106_(
                            MissilesMod.EXPLOSION_SMOKE.get(),
                            x + cosine * radius,
                            y + 0.12 + random.m_188500_() * 0.35,
                            z + sine * radius,
                            cosine * 0.11,
                            0.012,
                            sine * 0.11
                    );
                }
            }

            // A second flash, one block higher, marks the midpoint of the fireball phase.
            if (age == 12) {
                level.m_7106_(ParticleTypes.f_123747_, x, y + 1.0, z, 0.0, 0.0, 0.0);
            }

            if (age < 88) {
                // Smoke spawns at 8, then 5, then 3 puffs per tick. Its spread widens 0.035 and
                // its base height rises 0.06 per tick, so the column climbs and thins.
                int smokeCount = age < 24 ? 8 : age < 58 ? 5 : 3;
                for (int i = 0; i < smokeCount; i++) {
                    double spread = (0.70 + age * 0.035) * scale;
                    double px = x + random.m_188583_() * spread;
                    double py = y + 0.35 + age * 0.060 + random.m_188500_() * 1.45;
                    double pz = z + random.m_188583_() * spread;
                    level.m_7106_(
                            MissilesMod.EXPLOSION_SMOKE.get(),
                            px,
                            py,
                            pz,
                            random.m_188583_() * 0.027,
                            0.045 + random.m_188500_() * 0.065,
                            random.m_188583_() * 0.027
                    );
                }
            }

            // Every third tick below age 36, two lingering fireballs spawn.
            if (age < 36 && age % 3 == 0) {
                for (int i = 0; i < 2; i++) {
                    double spread = (0.90 + age * 0.110) * scale;
                    level.m_7106_(
                            MissilesMod.EXPLOSION_FIREBALL.get(),
                            x + random.m_188583_() * spread,
                            y + 0.5 + random.m_188500_() * 3.0,
                            z + random.m_188583_() * spread,
                            (1.1 + random.m_188500_() * 1.5) * scale,
                            0.0,
                            0.0
                    );
                }
            }

            age++;
            // Age increments before the check, so at scale 1 ages 0 to 100 are processed (101
            // ticks) before false is returned.
            return age <= Mth.m_14167_(100.0F * scale);
        }

        /**
         * Normalising three Gaussian samples gives a direction spread evenly over the sphere. A
         * near-zero length falls back to straight up to avoid dividing by zero.
         */
        private Vec3 randomDirection() {
            double vx = random.m_188583_();
            double vy = random.m_188583_();
            double vz = random.m_188583_();
            double length = Math.sqrt(vx * vx + vy * vy + vz * vz);
            if (length < 0.000001) {
                return new Vec3(0.0, 1.0, 0.0);
            }
            return new Vec3(vx / length, vy / length, vz / length);
        }
    }
}
