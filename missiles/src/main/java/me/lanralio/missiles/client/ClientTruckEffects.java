/*
 * Draws short-lived tire-track decals, plus exhaust and dust particles, for the two truck entity
 * types on the client. tick is called once per vehicle. It emits exhaust from the body's exhaust
 * points and samples each wheel's contact with soft ground, appending Track records to one shared,
 * bounded queue. render runs on the Forge bus, expires old tracks and draws each remaining one as
 * a textured quad. Both methods wipe all shared state whenever the level object held in world
 * changes, so tracks never carry over between levels.
 */
package me.lanralio.missiles.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.vehicle.RenaultGeometry;
import me.lanralio.missiles.vehicle.Sx2190Geometry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientTruckEffects {
    /**
     * Sprite location looked up in the same atlas that the render type binds, so its UV bounds
     * index into the bound texture.
     */
    private static final ResourceLocation TREAD = ResourceLocation.fromNamespaceAndPath("missiles", "effect/tire_track");
    /**
     * Built once at class load; render uses this same instance both to fetch the buffer and to end
     * the batch.
     */
    private static final RenderType TYPE = TrackRenderType.create();
    /**
     * Tracks are appended with born taken from one clock, so the head is always the oldest; render
     * can expire tracks by popping from the front only. Capped at 384 entries.
     */
    private static final ArrayDeque<Track> TRACKS = new ArrayDeque<>();
    /**
     * Per vehicle UUID, one slot per wheel index holding the point where that wheel last laid a
     * track; a null slot makes the next valid contact lay a track at once.
     */
    private static final Map<UUID, Vec3[]> LAST_TRACKS = new HashMap<>();
    /**
     * Time value of each vehicle's latest tick call, used to evict stale LAST_TRACKS entries.
     */
    private static final Map<UUID, Long> LAST_SEEN = new HashMap<>();
    /**
     * Level that the shared collections belong to, compared by reference.
     */
    private static ClientLevel world;

    /**
     * color is packed 0xRRGGBB and light is the packed value sampled when the track was laid.
     */
    private record Track(Vec3 position, float yaw, long born, int color, int light) {
    }

    /**
     * Subclassing RenderType gives create access to the protected shard constants.
     */
    private static final class TrackRenderType extends RenderType {
        /**
         * The negative polygon offset pulls the decal's depth toward the camera so it does not
         * z-fight with the block top it lies on; the teardown resets and disables it so later
         * draws are unaffected.
         */
        private static final LayeringStateShard DECAL_LAYER = new LayeringStateShard("truck_decal", () -> {
            RenderSystem.polygonOffset(0f, -2f); RenderSystem.enablePolygonOffset();
        }, () -> {
            RenderSystem.polygonOffset(0f, 0f); RenderSystem.disablePolygonOffset();
        });
        private TrackRenderType() {
            super("truck_tracks", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, false, true, () -> {
            }, () -> {
            });
        }

        static RenderType create() {
            return RenderType.m_173215_(
                    "truck_tracks",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    1536,
                    false,
                    true,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173066_)
                            .m_173290_(new RenderStateShard.TextureStateShard(TextureAtlas.f_118259_, true, true))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110669_(DECAL_LAYER)
                            .m_110663_(f_110113_)
                            .m_110687_(f_110115_)
                            .m_110691_(false));
        }
    }

    private ClientTruckEffects() {
    }

    /**
     * Precondition: vehicle is a RenaultRadarEntity or an Sx2190Entity, since every other type is
     * cast to Sx2190Entity and would throw ClassCastException.
     */
    public static void tick(Entity vehicle) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.m_91104_() || minecraft.f_91074_.m_20280_(vehicle) > 6400d) {
            return;
        }
        // A level change invalidates all stored points and tracks, so everything is cleared before
        // new data is recorded.
        if (world != minecraft.f_91073_) {
            TRACKS.clear();
            LAST_TRACKS.clear();
            LAST_SEEN.clear();
            world = minecraft.f_91073_;
        }
        boolean renault = vehicle instanceof RenaultRadarEntity;
        float speed = renault ? ((RenaultRadarEntity) vehicle).speed() : ((Sx2190Entity) vehicle).speed();
        float rpm = renault ? ((RenaultRadarEntity) vehicle).rpm() : ((Sx2190Entity) vehicle).rpm();

        // Forget the last track points of trucks not seen for more than 200 ticks.
        if (vehicle.f_19797_ % 100 == 0) {
            // Removing the LAST_SEEN entry also removes the matching LAST_TRACKS entry, keeping
            // the two maps in step.
            LAST_SEEN.entrySet().removeIf(entry -> {
                if (minecraft.f_91073_.m_46467_() - entry.getValue() <= 200) return false;
                LAST_TRACKS.remove(entry.getKey());
                return true;
            });
        }
        LAST_SEEN.put(vehicle.m_20148_(), minecraft.f_91073_.m_46467_());

        // Exhaust is spawned on every second counter value and only above 100 rpm.
        if (rpm > 100f && vehicle.f_19797_ % 2 == 0) {
            List<Vec3> exhausts = renault ? RenaultGeometry.EXHAUST : Sx2190Geometry.EXHAUST;
            for (Vec3 exhaust : exhausts) {
                Vec3 point = renault ? ((RenaultRadarEntity) vehicle).bodyPoint(exhaust) : ((Sx2190Entity) vehicle).bodyPoint(exhaust);
                // For example, rpm 1400 gives power 0.5, so the particle gets 3.0 via m_6569_ and
                // 45 via m_107257_; from 2800 rpm upward power stays at 1.
                float power = Math.min(1f, rpm / 2800f);
                // The vent direction is rotated by the vehicle's yaw; the Renault vector tilts the
                // plume with a z component, while the other truck vents straight up.
                Vec3 vent = Sx2190Geometry.rotate(renault ? new Vec3(0d, .7d, .7d) : new Vec3(0d, 1d, 0d), vehicle.m_146908_());
                Particle particle = minecraft.f_91061_.m_107370_(
                        MissilesMod.TRUCK_EXHAUST.get(), point.f_82479_, point.f_82480_, point.f_82481_,
                        vent.f_82479_ * .035d, vent.f_82480_ * (.045d + power * .04d), vent.f_82481_ * .035d);
                // m_107370_ may return null, so the particle is tuned only when one was created.
                if (particle != null) {
                    particle.m_6569_(2.2f + power * 1.6f);
                    particle.m_107257_(35 + (int) (power * 20f));
                }
            }
        }

        if (!vehicle.m_20096_() || Math.abs(speed) < .025d) return;
        List<Vec3> wheels = renault ? RenaultGeometry.WHEELS : Sx2190Geometry.WHEELS;
        // The array is sized from the wheel list the first time a UUID is seen, so it assumes the
        // same wheel count for that UUID afterwards.
        Vec3[] previous = LAST_TRACKS.computeIfAbsent(vehicle.m_20148_(), ignored -> new Vec3[wheels.size()]);
        for (int i = 0; i < wheels.size(); i++) {
            Vec3 wheel = renault ? ((RenaultRadarEntity) vehicle).wheelPoint(wheels.get(i)) : ((Sx2190Entity) vehicle).wheelPoint(wheels.get(i));
            double wheelRadius = renault ? RenaultGeometry.WHEEL_RADIUS : Sx2190Geometry.WHEEL_RADIUS;
            // Probes the block just below the tire: wheel y minus radius minus 0.05.
            BlockPos pos = BlockPos.m_274561_(wheel.f_82479_, wheel.f_82480_ - wheelRadius - .05d, wheel.f_82481_);
            if (!minecraft.f_91073_.m_46805_(pos)) continue;
            BlockState state = minecraft.f_91073_.m_8055_(pos);
            // Only the two block tags and the one named block count as soft; every other block
            // leaves no track and no dust.
            boolean soft = state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_) || state.m_60713_(Blocks.f_50440_);
            if (!soft) continue;
            VoxelShape shape = state.m_60812_(minecraft.f_91073_, pos);
            if (shape.m_83281_()) continue;
            // For example, a block at y 64 whose shape tops out at 0.5 gives topY 64.502; the
            // 0.002 lifts the decal off the surface.
            double topY = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y) + .002d;
            // If the tire bottom is more than 0.16 from the surface, the wheel is treated as off
            // the ground, and the slot is reset so the next contact lays a fresh track.
            if (Math.abs(wheel.f_82480_ - wheelRadius - topY) > .16d) { previous[i] = null; continue; }
            boolean sand = state.m_204336_(BlockTags.f_13029_);
            int color = sand ? 0x897960 : state.m_60713_(Blocks.f_50440_) ? 0x294125 : 0x493628;
            // Adding the wheel index staggers dust so different wheels emit on different ticks.
            if ((vehicle.f_19797_ + i) % 4 == 0) {
                Vector3f dust = sand ? new Vector3f(.7f, .62f, .44f) : new Vector3f(.4f, .31f, .2f);
                minecraft.f_91073_.m_7106_(new DustParticleOptions(dust, .6f + Math.abs(speed)),
                        wheel.f_82479_, topY + .08d, wheel.f_82481_,
                        (minecraft.f_91073_.f_46441_.m_188500_() - .5d) * .035d, .035d,
                        (minecraft.f_91073_.f_46441_.m_188500_() - .5d) * .035d);
            }
            Vec3 point = new Vec3(wheel.f_82479_, topY, wheel.f_82481_);
            // Squared distances are compared, so a new track is laid only after the wheel has
            // moved at least 0.58 from its last one.
            if (previous[i] != null && previous[i].m_82557_(point) < .58d * .58d) continue;
            if (TRACKS.size() >= 384) {
                TRACKS.removeFirst();
            }
            // Light is sampled at pos.m_7494_() rather than at pos itself.
            TRACKS.addLast(new Track(point, vehicle.m_146908_(), minecraft.f_91073_.m_46467_(), color, LevelRenderer.m_109541_(minecraft.f_91073_, pos.m_7494_())));
            previous[i] = point;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing only at the AFTER_ENTITIES stage keeps this to one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // On a level change or a null level, state is reset and nothing is drawn this frame.
        if (world != minecraft.f_91073_ || world == null) {
            TRACKS.clear(); LAST_TRACKS.clear(); LAST_SEEN.clear(); world = minecraft.f_91073_;
            return;
        }
        long now = world.m_46467_();
        // Tracks older than 900 time units are dropped; because the queue is ordered by age,
        // stopping at the first young track is enough.
        while (!TRACKS.isEmpty() && now - TRACKS.peekFirst().born() > 900) {
            TRACKS.removeFirst();
        }
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer vertices = buffers.m_6299_(TYPE);
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        pose.m_85836_();
        TextureAtlasSprite sprite = minecraft.m_91258_(TextureAtlas.f_118259_).apply(TREAD);
        for (Track track : TRACKS) {
            // Skips tracks farther than 64 blocks from the camera, compared as squares.
            if (track.position().m_82557_(camera) > 64d * 64d) continue;
            // Fades over the last 160 units of life: age 0 gives 90 (factor capped at 1), age 820
            // gives 80/160, so 45.
            int alpha = (int) (90d * Math.min(1d, (900 - (now - track.born())) / 160d));
            // Corners of a 0.32 by 0.52 rectangle, rotated by the stored yaw and placed at the
            // track position.
            Vec3 a = Sx2190Geometry.rotate(new Vec3(-.16d, 0d, -.26d), track.yaw()).m_82549_(track.position());
            Vec3 b = Sx2190Geometry.rotate(new Vec3(.16d, 0d, -.26d), track.yaw()).m_82549_(track.position());
            Vec3 c = Sx2190Geometry.rotate(new Vec3(.16d, 0d, .26d), track.yaw()).m_82549_(track.position());
            Vec3 d = Sx2190Geometry.rotate(new Vec3(-.16d, 0d, .26d), track.yaw()).m_82549_(track.position());
            // Positions are made camera-relative before the float cast; corners go a, d, c, b,
            // each with its sprite UV corner.
            vertex(vertices, pose.m_85850_(), a.m_82546_(camera), track, alpha, sprite.m_118409_(), sprite.m_118411_());
            vertex(vertices, pose.m_85850_(), d.m_82546_(camera), track, alpha, sprite.m_118409_(), sprite.m_118412_());
            vertex(vertices, pose.m_85850_(), c.m_82546_(camera), track, alpha, sprite.m_118410_(), sprite.m_118412_());
            vertex(vertices, pose.m_85850_(), b.m_82546_(camera), track, alpha, sprite.m_118410_(), sprite.m_118411_());
        }
        pose.m_85849_();
        // Ends the batch for TYPE so it is drawn now, with the DECAL_LAYER setup and teardown
        // around it.
        buffers.m_109912_(TYPE);
    }

    /**
     * Unpacks the color into bytes, e.g. 0x897960 becomes 137, 121, 96, and gives every vertex an
     * upward normal of (0, 1, 0).
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 position, Track track, int alpha, float u, float v) {
        consumer.m_252986_(pose.m_252922_(), (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_((track.color() >> 16) & 0xff, (track.color() >> 8) & 0xff, track.color() & 0xff, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(track.light())
                .m_252939_(pose.m_252943_(), 0f, 1f, 0f)
                .m_5752_();
    }
}
