/*
 * Plays cosmetic airburst explosions on the client from AirburstVisualPacket data. start() checks
 * the packet, sends a camera shake through ClientCameraEffects and queues a Burst in a list capped
 * at 24. The client tick drops expired bursts, plays each burst's sound once its distance-based
 * delay has passed, and refreshes line-of-sight visibility. The render hook draws smoke, a flash
 * and sparks as camera-facing quads for visible bursts. All three entry points call reset first,
 * so the list is cleared whenever the client level changes.
 */
package me.lanralio.missiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.effects.AirburstProfile;
import me.lanralio.missiles.network.AirburstVisualPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only cosmetic airburst effects with distance-delayed sound. */
@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientAirburstEffects {
    private static final RenderType FLASH = RenderType.m_234338_(
        ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/missile_flare.png"));
    private static final RenderType SMOKE = RenderType.m_234338_(
        ResourceLocation.fromNamespaceAndPath("missiles", "textures/particle/explosion_smoke.png"));
    /**
     * Ordered oldest first; start removes index 0 when the list holds 24 bursts.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Level the queued bursts belong to, compared by identity in reset.
     */
    private static ClientLevel world;

    private ClientAirburstEffects() {
    }

    public static void start(AirburstVisualPacket packet) {
        Minecraft client = Minecraft.m_91087_();
        // Ignores packets when there is no level or player, or when any coordinate is NaN or
        // infinite.
        if (client.f_91073_ == null || client.f_91074_ == null
            || !Double.isFinite(packet.x()) || !Double.isFinite(packet.y()) || !Double.isFinite(packet.z())) {
            return;
        }
        reset(client.f_91073_);
        Vec3 position = new Vec3(packet.x(), packet.y(), packet.z());
        double distance = position.m_82554_(client.f_91074_.m_20182_());
        // Bursts beyond AirburstProfile.RANGE from the player are dropped entirely, with no shake
        // or sound.
        if (distance > AirburstProfile.RANGE) {
            return;
        }
        // Shake lasting 28 ticks with a reach of 128 blocks per unit of scale; ClientCameraEffects
        // clamps both.
        ClientCameraEffects.impulse(position, packet.scale(), 28, 128f * packet.scale(), packet.seed());
        if (BURSTS.size() >= 24) {
            BURSTS.remove(0);
        }
        // born is the current level time, and delay is the number of ticks before the sound plays,
        // derived from distance.
        Burst burst = new Burst(position, packet.seed(), AirburstProfile.scale(packet.scale()),
            world.m_46467_(), AirburstProfile.soundDelay(distance));
        // Initial visibility: a ray from the camera to the burst; any block collider in between
        // hides it, while fluids are ignored.
        HitResult hit = world.m_45547_(new ClipContext(client.f_91063_.m_109153_().m_90583_(), position,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_));
        burst.visible = hit.m_6662_() == HitResult.Type.MISS;
        BURSTS.add(burst);
    }

    private static void reset(ClientLevel level) {
        // Identity check, so switching to another level, or to none, discards all queued bursts.
        if (world != level) {
            BURSTS.clear();
            world = level;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        reset(client.f_91073_);
        // Returns without a level or player, and while m_91104_ is true, so ages keep counting but
        // sounds and visibility wait.
        if (world == null || client.f_91074_ == null || client.m_91104_()) {
            return;
        }
        long time = world.m_46467_();
        // Bursts older than LIFETIME ticks are removed before the loop.
        BURSTS.removeIf(b -> time - b.born > AirburstProfile.LIFETIME);
        for (Burst b : BURSTS) {
            long age = time - b.born;
            // The sounded flag makes each burst's sound play exactly once.
            if (!b.sounded && age >= b.delay) {
                b.sounded = true;
                double distance = b.position.m_82554_(client.f_91074_.m_20182_());
                // Beyond 48 blocks the distant sound plays at pitch 0.88; closer in, the close
                // sound plays at pitch 1.
                SoundEvent sound = distance > 48.0
                    ? MissilesMod.DISTANT_EXPLOSION_SOUND.get()
                    : MissilesMod.CLOSE_EXPLOSION_SOUND.get();
                // With Attenuation.NONE, loudness comes only from this formula: 0.85 at the burst
                // itself, and half that (0.425) at 140 blocks. The sound's random source is seeded
                // from the burst, so it is repeatable.
                float volume = (float) (0.85 / (1.0 + distance / 140.0));
                client.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), SoundSource.BLOCKS,
                    volume, distance > 48.0 ? 0.88f : 1f, RandomSource.m_216335_(b.seed), false, 0,
                    SoundInstance.Attenuation.NONE, b.position.f_82479_, b.position.f_82480_, b.position.f_82481_,
                    false));
            }
            // Re-check line of sight on the first ticks and every 10 ticks after
            if (age % 10L != 0L && age >= 2L) {
                continue;
            }
            // With the early continue above, this runs at ages 0 and 1 and then every 10 ticks.
            HitResult hit = world.m_45547_(new ClipContext(client.f_91063_.m_109153_().m_90583_(),
                b.position, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_));
            b.visible = hit.m_6662_() == HitResult.Type.MISS;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        reset(client.f_91073_);
        if (world == null || BURSTS.isEmpty()) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        PoseStack stack = event.getPoseStack();
        float partial = event.getPartialTick();
        long time = world.m_46467_();
        for (Burst b : BURSTS) {
            // Age includes the partial tick; a negative age, when level time is behind born, skips
            // drawing.
            float age = time - b.born + partial;
            if (!b.visible || age < 0f || age > AirburstProfile.LIFETIME) {
                continue;
            }
            // The smoke centre drifts 0.006 blocks per tick in x and 0.012 upward.
            Vec3 center = b.position.m_82520_(age * 0.006, age * 0.012, 0);
            float smoke = AirburstProfile.smokeSize(b.scale, age);
            int alpha = AirburstProfile.smokeAlpha(age);
            VertexConsumer clouds = buffers.m_6299_(SMOKE);
            // Six smoke puffs sit on the seeded lobe directions at 0.65 × smoke size from the
            // centre. Each is slightly larger than the last (0.48 + 0.035·i of the smoke size).
            for (int i = 0; i < 6; i++) {
                Vec3 p = center.m_82549_(b.lobes[i].m_82490_(smoke * 0.65));
                sprite(clouds, stack, event, p.m_82546_(camera), smoke * (0.48f + i * 0.035f),
                    alpha, 255, 255, 255);
            }
            // The smoke batch is flushed here, before the flash buffer is requested.
            buffers.m_109912_(SMOKE);
            VertexConsumer light = buffers.m_6299_(FLASH);
            float flash = AirburstProfile.flashSize(b.scale, age);
            // Flash alpha falls from 255 to 0 over the first 6 ticks; after that it is negative
            // and sprite skips the quad.
            if (flash > 0f) {
                sprite(light, stack, event, b.position.m_82546_(camera), flash,
                    (int) (255 * (1f - age / 6f)), 255, 238, 190);
            }
            // Eight sparks move outward 0.18 of their vector per tick and fall age² × 0.004 (0.4
            // blocks at age 10). Their size and alpha shrink linearly to zero at age 36.
            if (age < 36f) {
                for (int i = 0; i < 8; i++) {
                    Vec3 p = b.position.m_82549_(b.sparks[i].m_82490_(age * 0.18))
                        .m_82520_(0, -age * age * 0.004, 0);
                    sprite(light, stack, event, p.m_82546_(camera), b.scale * 0.08f * (1f - age / 36f),
                        (int) (220 * (1f - age / 36f)), 255, 155, 63);
                }
            }
            buffers.m_109912_(FLASH);
        }
    }

    private static void sprite(VertexConsumer vertices, PoseStack stack, RenderLevelStageEvent event,
                               Vec3 relative, float size, int alpha, int r, int g, int b) {
        // Skips transparent, zero-size or almost camera-centred quads; the last check also keeps
        // the division below away from a near-zero length.
        if (alpha <= 0 || size <= 0f || relative.m_82556_() < .001) {
            return;
        }
        // The quad is placed at the point AirburstProfile.project returns, and its size is scaled
        // by the ratio of projected to real distance.
        Vec3 projected = AirburstProfile.project(relative, 32.0);
        float apparent = size * (float) (projected.m_82553_() / relative.m_82553_());
        stack.m_85836_();
        stack.m_85837_(projected.f_82479_, projected.f_82480_, projected.f_82481_);
        // Rotating by the camera's orientation keeps the quad facing the viewer.
        stack.m_252781_(event.getCamera().m_253121_());
        vertex(vertices, stack.m_85850_(), -apparent, -apparent, 0f, 1f, r, g, b, alpha);
        vertex(vertices, stack.m_85850_(), apparent, -apparent, 1f, 1f, r, g, b, alpha);
        vertex(vertices, stack.m_85850_(), apparent, apparent, 1f, 0f, r, g, b, alpha);
        vertex(vertices, stack.m_85850_(), -apparent, apparent, 0f, 0f, r, g, b, alpha);
        stack.m_85849_();
    }

    private static void vertex(VertexConsumer v, PoseStack.Pose pose, float x, float y, float u,
                               float textureV, int r, int g, int b, int alpha) {
        // Each vertex uses a fixed light value, no overlay, and a +z normal in the quad's own
        // space.
        v.m_252986_(pose.m_252922_(), x, y, 0f).m_6122_(r, g, b, alpha).m_7421_(u, textureV)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
            .m_252939_(pose.m_252943_(), 0f, 0f, 1f).m_5752_();
    }

    /**
     * Shape data comes only from the seed, so the same seed always gives the same lobes and
     * sparks. Lobe components fall in [-0.5, 0.5). Spark x and z fall in [-1, 1) and y in [-0.3,
     * 1.1), all times scale, so sparks lean upward.
     */
    private static final class Burst {
        final Vec3 position;
        final long seed;
        final long born;
        final float scale;
        final int delay;
        final Vec3[] lobes = new Vec3[6];
        final Vec3[] sparks = new Vec3[8];
        boolean sounded;
        /**
         * start overwrites this at once with the result of its ray test.
         */
        boolean visible = true;

        Burst(Vec3 position, long seed, float scale, long born, int delay) {
            this.position = position;
            this.seed = seed;
            this.scale = scale;
            this.born = born;
            this.delay = delay;
            RandomSource random = RandomSource.m_216335_(seed);
            for (int i = 0; i < lobes.length; i++) {
                lobes[i] = new Vec3(random.m_188500_() - .5, random.m_188500_() - .5, random.m_188500_() - .5);
            }
            for (int i = 0; i < sparks.length; i++) {
                sparks[i] = new Vec3(random.m_188500_() * 2 - 1, random.m_188500_() * 1.4 - .3,
                    random.m_188500_() * 2 - 1).m_82490_(scale);
            }
        }
    }
}
