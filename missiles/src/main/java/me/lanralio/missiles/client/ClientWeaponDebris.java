/*
 * Simulates and draws short-lived weapon debris on the client: launcher caps announced by network
 * packets and spent casings thrown out by a firing turret. Both sources build a Debris record and
 * hand it to add, which ignores pieces far from the player, clears the shared static list when the
 * level changes and holds the list at 256 by evicting the oldest. At the end of each client tick,
 * tick applies gravity and drag, sweeps a block ray per piece to bounce or settle it, and expires
 * pieces by age or resting time. render then draws each piece after entities, interpolated between
 * its previous and current positions, using glTF models for caps and a hand-built octagonal prism
 * for casings.
 */
package me.lanralio.missiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.block.CramGeometry;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.network.WeaponDebrisPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientWeaponDebris {
    /**
     * Casings sample only UV (.5, .5), so just the centre of this texture shows through the fixed
     * vertex colour.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("missiles", "textures/effect/cram_round.png");
    /**
     * Kept in insertion order, so index 0 is always the oldest piece and the one add evicts.
     */
    private static final List<Debris> DEBRIS = new ArrayList<>();
    private static final GltfModelHandle CAPS = GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/mk4b/model.gltf"));
    private static final GltfModelHandle SEARAM_CAP = GltfApi.model(ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/defense_launcher/searam_cap.gltf"));
    private static ClientLevel world;

    /**
     * cap is -1 for a casing or 0..33 for a cap model index; controller is the emitting launcher,
     * which collision ignores; previous holds the position from before the last tick step, for
     * interpolation.
     */
    private static final class Debris {
        Vec3 position; Vec3 previous; Vec3 velocity; final int cap; final BlockPos controller;
        Quaternionf rotation; final Vector3f spin; int age; int rest; boolean grounded;

        Debris(Vec3 position, Vec3 velocity, int cap, float yaw, float pitch, BlockPos controller) {
            this.position = position; previous = position; this.velocity = velocity; this.cap = cap; this.controller = controller;
            // The starting orientation matches the emitter's aim: yaw about Y first, then pitch
            // negated about X.
            rotation = new Quaternionf().rotateY((float) Math.toRadians(yaw)).rotateX((float) Math.toRadians(-pitch));
            RandomSource random = Minecraft.m_91087_().f_91073_.f_46441_;
            // Each spin component is a per-tick rotation in [-0.2, 0.2) radians, because the
            // random float lies in [0, 1).
            spin = new Vector3f((random.m_188501_() - .5f) * .4f, (random.m_188501_() - .5f) * .4f, (random.m_188501_() - .5f) * .4f);
        }
    }

    private ClientWeaponDebris() {}

    private static void add(Debris d) {
        Minecraft client = Minecraft.m_91087_();
        // Rejects pieces more than 96 blocks from the player, comparing squared distance against
        // 9216.
        if (client.f_91073_ == null || client.f_91074_ == null || client.f_91074_.m_20182_().m_82557_(d.position) > 96 * 96) return;
        // Pieces from a previous level must not carry into the new one.
        if (world != client.f_91073_) { DEBRIS.clear(); world = client.f_91073_; }
        // Eviction shifts the whole ArrayList, but the list never exceeds 256 entries.
        if (DEBRIS.size() >= 256) DEBRIS.remove(0);
        DEBRIS.add(d);
    }

    /**
     * Indices 0..12 select scenes of the mk4b model and 13..33 the single SEARAM cap model (see
     * render); any other index is dropped.
     */
    public static void cap(WeaponDebrisPacket packet) {
        if (Minecraft.m_91087_().f_91073_ != null && packet.cap() >= 0 && packet.cap() < 34)
            add(new Debris(packet.position(), packet.velocity(), packet.cap(), packet.yaw(), packet.pitch(), packet.controller()));
    }

    /**
     * Runs only while the turret is firing, the game is unpaused and the player is within 64
     * blocks.
     */
    public static void casings(CramBlockEntity turret) {
        Minecraft client = Minecraft.m_91087_();
        if (!turret.firing() || client.f_91073_ == null || client.m_91104_() || client.f_91074_ == null
                || client.f_91074_.m_20238_(turret.m_58899_().m_252807_()) > 64 * 64) return;
        float yaw = turret.renderedYaw(1), pitch = turret.renderedPitch(1);
        // The ejection port is offset (.72, -.18, -.38) from the pitch pivot, rotated by the
        // turret's aim, then shifted to the block's horizontal centre and bottom.
        Vec3 port = CramGeometry.transform(CramGeometry.PITCH_PIVOT.m_82520_(.72, -.18, -.38), yaw, pitch)
                .m_82520_(turret.m_58899_().m_123341_() + .5, turret.m_58899_().m_123342_(), turret.m_58899_().m_123343_() + .5);
        // Two casings per call, each with sideways speed .16–.24, upward .10–.18 and -.05 along
        // the third axis, rotated by yaw only, so the throw direction ignores pitch.
        for (int i = 0; i < 2; i++) add(new Debris(port, CramGeometry.rotateYaw(new Vec3(.16 + client.f_91073_.f_46441_.m_188500_() * .08,
                .10 + client.f_91073_.f_46441_.m_188500_() * .08, -.05), yaw), -1, yaw, pitch, turret.m_58899_()));
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase steps debris, giving exactly one step per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        if (world != client.f_91073_ || client.f_91073_ == null) { DEBRIS.clear(); world = client.f_91073_; return; }
        if (client.m_91104_()) return;
        var iterator = DEBRIS.iterator();
        while (iterator.hasNext()) {
            // previous is taken before any movement, so render interpolates across exactly this
            // tick's motion.
            Debris d = iterator.next(); d.previous = d.position; d.age++;
            // Every piece dies after 160 ticks; a grounded one dies sooner, after 100 resting
            // ticks for caps or 45 for casings. rest only increments while grounded, because of
            // short-circuiting.
            if (d.age > 160 || (d.grounded && ++d.rest > (d.cap >= 0 ? 100 : 45))) { iterator.remove(); continue; }
            if (d.grounded) continue;
            // Gravity .04, then 1.5% drag: a piece falling from rest has vy = -.04 × .985 = -.0394
            // after one tick.
            d.velocity = d.velocity.m_82520_(0, -.04, 0).m_82490_(.985);
            Vec3 next = d.position.m_82549_(d.velocity);
            // A piece whose next position lies in an unloaded chunk is removed rather than moved
            // without collision data.
            if (!client.f_91073_.m_46805_(BlockPos.m_274446_(next))) { iterator.remove(); continue; }
            BlockHitResult hit = client.f_91073_.m_45547_(new ClipContext(d.position, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_) {
                // Debris passes through the launcher that ejected it
                @Override public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
                    // The controller block and any launcher part that points to the same
                    // controller give an empty shape, so the ray passes through them.
                    return pos.equals(d.controller) || (level.m_7702_(pos) instanceof DefenseLauncherPartBlockEntity part && part.controllerPos().equals(d.controller))
                            ? Shapes.m_83040_() : super.m_45694_(state, level, pos);
                }
            });
            // A hit snaps the piece to the contact point; otherwise it moves the full step.
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // The piece is pushed .03 out along the face normal, so the next sweep does not
                // start inside the block.
                d.position = hit.m_82450_().m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(.03));
                // Landing on a top face settles the piece flat, turned -90° about X, with a
                // heading of age × .67 radians. Other faces flip and scale the velocity component
                // on the face's axis by -.30 and keep .65 of the others, so vx .2 into a wall
                // becomes -.06.
                if (hit.m_82434_() == Direction.UP) { d.grounded = true; d.velocity = Vec3.f_82478_; d.rotation = new Quaternionf().rotateY(d.age * .67f).rotateX(-1.5707964f); }
                else d.velocity = new Vec3(d.velocity.f_82479_ * (hit.m_82434_().m_122434_() == Direction.Axis.X ? -.30 : .65),
                        d.velocity.f_82480_ * (hit.m_82434_().m_122434_() == Direction.Axis.Y ? -.30 : .65),
                        d.velocity.f_82481_ * (hit.m_82434_().m_122434_() == Direction.Axis.Z ? -.30 : .65));
            } else d.position = next;
            // Grounded pieces keep their flat resting orientation.
            if (!d.grounded) d.rotation.rotateXYZ(d.spin.x, d.spin.y, d.spin.z);
        }
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        // Draws after entities; an empty list skips all setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || DEBRIS.isEmpty()) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) return;
        PoseStack stack = event.getPoseStack(); Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        for (Debris d : DEBRIS) {
            // Distance is measured from the camera here, not from the player as in add.
            if (d.position.m_82557_(camera) > 96 * 96) continue;
            // Interpolates by the partial tick and makes the position camera-relative for the pose
            // stack.
            Vec3 p = d.previous.m_165921_(d.position, event.getPartialTick()).m_82546_(camera);
            stack.m_85836_(); stack.m_85837_(p.f_82479_, p.f_82480_, p.f_82481_); stack.m_252781_(d.rotation); int light = LevelRenderer.m_109541_(client.f_91073_, BlockPos.m_274446_(d.position));
            // Scene "cap_N" is chosen from the mk4b model for N below 13; higher indices draw the
            // whole SEARAM cap with default options.
            if (d.cap >= 0) {
                GltfApi.renderBuffered(d.cap < 13 ? CAPS : SEARAM_CAP, new GltfRenderContext(stack, buffers, light, OverlayTexture.f_118083_,
                        d.cap < 13 ? GltfRenderOptions.DEFAULT.withScene("cap_" + d.cap) : GltfRenderOptions.DEFAULT)); }
            else casing(stack.m_85850_(), buffers.m_6299_(RenderType.m_110446_(WHITE)), light);
            stack.m_85849_();
        }
        // Flushes the buffered geometry so the debris is drawn within this stage.
        buffers.m_109911_();
    }

    /**
     * Draws an octagonal prism of radius .035 spanning z -.11 to .11: one quad per side, plus two
     * end triangles each written as four vertices that start and end at the centre.
     */
    private static void casing(PoseStack.Pose pose, VertexConsumer buffer, int light) {
        float radius = .035f, half = .11f;
        for (int side = 0; side < 8; side++) {
            // Each of the 8 sides spans π/4 radians, 45°.
            double startAngle = side * Math.PI / 4, endAngle = (side + 1) * Math.PI / 4;
            float x = (float) Math.cos(startAngle) * radius, y = (float) Math.sin(startAngle) * radius;
            float nx = (float) Math.cos(endAngle) * radius, ny = (float) Math.sin(endAngle) * radius;
            // Dividing by radius turns the corner positions into unit radial normals, giving the
            // side smooth shading.
            vertex(pose, buffer, x, y, -half, light, x / radius, y / radius, 0);
            vertex(pose, buffer, nx, ny, -half, light, nx / radius, ny / radius, 0);
            vertex(pose, buffer, nx, ny, half, light, nx / radius, ny / radius, 0);
            vertex(pose, buffer, x, y, half, light, x / radius, y / radius, 0);
            for (float end : new float[] { -half, half }) {
                // End faces take a normal of -Z or +Z from the sign of their z.
                vertex(pose, buffer, 0, 0, end, light, 0, 0, Math.signum(end));
                vertex(pose, buffer, x, y, end, light, 0, 0, Math.signum(end));
                vertex(pose, buffer, nx, ny, end, light, 0, 0, Math.signum(end));
                vertex(pose, buffer, 0, 0, end, light, 0, 0, Math.signum(end));
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
            int light, float nx, float ny, float nz) {
        // Uses a fixed colour (191, 145, 65, 255) and no overlay, with the normal transformed by
        // the pose's normal matrix.
        buffer.m_252986_(pose.m_252922_(), x, y, z).m_6122_(191, 145, 65, 255).m_7421_(.5f, .5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_252943_(), nx, ny, nz).m_5752_();
    }
}
