package me.lanralio.missiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws fake flare blobs for guided missiles at long range.
 */
@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DistantMissileFlares {

    // Flares are only drawn for missiles at least this far from the camera.
    private static final double FLARE_START_DISTANCE = 72.0D;

    /**
     * Texture path under the mod namespace; the render type below binds to it once at class load.
     */
    private static final ResourceLocation FLARE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "missiles",
            "textures/effect/missile_flare.png"
    );

    /**
     * Built once and reused as the buffer key, so the flush at the end of render targets the same
     * batch.
     */
    private static final RenderType FLARE_RENDER_TYPE = RenderType.m_234338_(FLARE_TEXTURE);

    // Flare state per missile entity id.
    private static final Map<Integer, FlareState> FLARES = new HashMap<>();

    // Clear flare state on level changes to avoid reusing ids from a previous world/dimension.
    private static ClientLevel trackedLevel;

    private DistantMissileFlares() {
    }

    /**
     * Stores the latest server flare position or removes a stopped flare.
     *
     * @param missileId server entity id of the missile
     * @param x latest world x position
     * @param y latest world y position
     * @param z latest world z position
     * @param active whether the missile is still providing a fake flare
     */
    public static void update(int missileId, double x, double y, double z, boolean active) {
        // This packet can be handled before the client world is available or after disconnect.
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Removing on a null level also covers packets arriving after disconnect; an inactive
        // packet drops its flare at once.
        if (level == null || !active) {
            FLARES.remove(missileId);
            return;
        }

        // Entity ids are only meaningful inside the current client level instance.
        if (trackedLevel != level) {
            // Ids from the old level may clash with new ones, so all state is dropped before
            // storing this update.
            FLARES.clear();
            trackedLevel = level;
        }

        // Level game time stamps the sample; render measures staleness and interpolation from it.
        long gameTime = level.m_46467_();
        FlareState state = FLARES.get(missileId);
        if (state == null) {
            // The first update has no interpolation path yet, so current and previous match.
            FLARES.put(missileId, new FlareState(x, y, z, x, y, z, gameTime));
            return;
        }

        // Shift the rendered path forward before replacing the newest server sample.
        state.history.addFirst(new Vec3(state.currentX, state.currentY, state.currentZ));
        // The trail keeps at most 8 past positions; the oldest falls off the tail.
        while (state.history.size() > 8) {
            state.history.removeLast();
        }

        // previous takes the old current so interpolation runs from the last server sample to the
        // new one.
        state.previousX = state.currentX;
        state.previousY = state.currentY;
        state.previousZ = state.currentZ;
        state.currentX = x;
        state.currentY = y;
        state.currentZ = z;
        state.updateTick = gameTime;
    }

    /**
     * Renders tracked missiles beyond {@link #FLARE_START_DISTANCE} as flare sprites with a short trail.
     *
     * @param event world-render pass used to draw transparent flare fragments
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Draw after entities so alpha blending happens over the normal world geometry.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            // Any other stage would draw the flares more than once per frame.
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            FLARES.clear();
            trackedLevel = null;
            return;
        }

        // A level change invalidates all cached flare ids from the previous level.
        if (trackedLevel != level) {
            FLARES.clear();
            trackedLevel = level;
            // Nothing is drawn on the first frame in a new level, since every cached flare was
            // just cleared.
            return;
        }

        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        long gameTime = level.m_46467_();
        float partialTick = event.getPartialTick();
        // Shared buffer source; flares are flushed explicitly below rather than waiting for the
        // frame's batch end.
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(FLARE_RENDER_TYPE);
        boolean rendered = false;

        Iterator<FlareState> iterator = FLARES.values().iterator();
        while (iterator.hasNext()) {
            FlareState state = iterator.next();
            // Missing updates mean the server stopped sending this missile, so stale visuals must disappear.
            if (gameTime - state.updateTick > 20L) {
                iterator.remove();
                continue;
            }

            // Interpolate between the two newest server updates for smooth distant motion.
            double alpha = Mth.m_14008_((gameTime + partialTick - state.updateTick) * 0.5D, 0.0D, 1.0D);
            double missileX = Mth.m_14139_(alpha, state.previousX, state.currentX);
            double missileY = Mth.m_14139_(alpha, state.previousY, state.currentY);
            double missileZ = Mth.m_14139_(alpha, state.previousZ, state.currentZ);
            Vec3 rawOffset = new Vec3(
                    missileX - cameraPos.f_82479_,
                    missileY - cameraPos.f_82480_,
                    missileZ - cameraPos.f_82481_
            );

            double distance = rawOffset.m_82553_();
            // Entity rendering owns close range so the sprite does not overlap the model too early.
            if (distance < FLARE_START_DISTANCE) {
                // Closer than 72 blocks the missile entity itself is visible, so the flare is
                // skipped.
                continue;
            }

            // Project the flare onto a sphere 24 blocks around the camera, keeping its direction.
            Vec3 offset = rawOffset.m_82490_(24.0D / distance);

            // Size grows slowly with distance, clamped to a readable range.
            float size = Mth.m_14036_(0.34F + (float) Math.log10(distance / FLARE_START_DISTANCE) * 0.055F, 0.34F, 0.52F);
            PoseStack poseStack = event.getPoseStack();
            renderSprite(poseStack, consumer, minecraft, offset, size, 255);

            // Draw recent flare points behind the current blob so missiles show a visible exhaust trail.
            int trailIndex = 0;
            for (Vec3 point : state.history) {
                Vec3 trailRaw = point.m_82546_(cameraPos);
                double trailDistance = trailRaw.m_82553_();
                // A point exactly at the camera has no direction and would divide by zero.
                if (trailDistance <= 0.0D) {
                    continue;
                }

                Vec3 trailOffset = trailRaw.m_82490_(24.0D / trailDistance);
                // With 8 history points, progress runs 1/9 to 8/9, so the trail shrinks to about
                // 0.38 of size and fades to alpha 16.
                float trailProgress = (trailIndex + 1.0F) / (state.history.size() + 1.0F);
                float trailSize = size * (0.72F - trailProgress * 0.38F);
                int trailAlpha = Mth.m_14143_(150.0F * (1.0F - trailProgress));
                renderSprite(poseStack, consumer, minecraft, trailOffset, trailSize, trailAlpha);
                trailIndex++;
            }
            rendered = true;
        }

        if (rendered) {
            // Only flushed when a quad was emitted, avoiding an empty draw.
            bufferSource.m_109912_(FLARE_RENDER_TYPE);
        }
    }

    private static void renderSprite(PoseStack poseStack, VertexConsumer consumer, Minecraft minecraft, Vec3 offset, float size, int alpha) {
        // Each flare is a camera-facing quad so it looks like the same distant lamp from every angle.
        poseStack.m_85836_();
        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        // Applying the camera rotation turns the quad to face the viewer.
        poseStack.m_252781_(minecraft.m_91290_().m_253208_());

        // 15728880 is full-bright packed light.
        PoseStack.Pose pose = poseStack.m_85850_();
        // Vertices go counter-clockwise from bottom-left, with V flipped so the texture is
        // upright.
        consumer.m_252986_(pose.m_252922_(), -size, -size, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, -size, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, size, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), -size, size, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        // Pop matches the push above so the shared pose stack is unchanged for later draws.
        poseStack.m_85849_();
    }

    /**
     * Holds the two newest server samples, the tick of the newest and the trail history for one
     * missile.
     */
    private static final class FlareState {
        private double previousX;
        private double previousY;
        private double previousZ;
        private double currentX;
        private double currentY;
        private double currentZ;
        private long updateTick;

        // Recent positions, newest first, drawn as a trail.
        private final ArrayDeque<Vec3> history = new ArrayDeque<>();

        private FlareState(double previousX, double previousY, double previousZ, double currentX, double currentY, double currentZ, long updateTick) {
            this.previousX = previousX;
            this.previousY = previousY;
            this.previousZ = previousZ;
            this.currentX = currentX;
            this.currentY = currentY;
            this.currentZ = currentZ;
            this.updateTick = updateTick;
        }
    }
}
