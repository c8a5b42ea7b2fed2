/*
 * Draws the radar's glTF model at each radar block entity and spins the model's "top" node to the
 * angle the radar reports for the current partial tick. Each radar keeps one
 * GltfNodeRotationOffsets in a weak map, and that object is overwritten on every call rather than
 * rebuilt. The light handed to the model is the brightest block value and the brightest sky value
 * found among the radar's own light and several nearby positions.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfModelHandle;
import me.lanralio.gltfapi.api.client.GltfNodeRotationOffsets;
import me.lanralio.gltfapi.api.client.GltfRenderContext;
import me.lanralio.gltfapi.api.client.GltfRenderOptions;
import me.lanralio.missiles.block.entity.RadarBlockEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RadarBlockEntityRenderer implements BlockEntityRenderer<RadarBlockEntity> {
    private static final GltfModelHandle MODEL = GltfApi.model(
            ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/radar/radarfixed.gltf"));
    private static final float SCALE = 4.5F;

    /**
     * Weak keys let an entry disappear once its radar is no longer strongly referenced elsewhere,
     * so removed radars need no cleanup here.
     */
    private final Map<RadarBlockEntity, GltfNodeRotationOffsets> rotations = new WeakHashMap<>();

    public RadarBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(RadarBlockEntity radar, float partialTick, PoseStack poseStack,
                         MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Multiplying by pi/180 turns degrees into radians, so 90 degrees becomes about 1.5708.
        float yaw = radar.rotationDegrees(partialTick) * 0.017453292F;
        GltfNodeRotationOffsets offsets = rotations.computeIfAbsent(radar, ignored -> new GltfNodeRotationOffsets());
        // This replaces the rotation from the previous call on the same offsets object, so the
        // node turns to the current yaw and does not add up over time.
        offsets.set("top", new Quaternionf().rotateY(yaw));
        // Centres the model at 0.5, 0.5 within the block, raises it by SCALE (4.5 blocks) and
        // scales it by the same 4.5 on every axis.
        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(0.5F, SCALE, 0.5F),
                new Quaternionf(),
                new Vector3f(SCALE),
                null,
                0.0F).withNodeRotationOffsets(offsets);
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(
                poseStack,
                buffers,
                correctedLight(radar, packedLight),
                packedOverlay,
                options));
    }

    // Uses the brightest block and sky light of the radar's position and the positions around and above it.
    private static int correctedLight(RadarBlockEntity radar, int packedLight) {
        // Without a level there is nothing to sample, so the incoming light is used unchanged.
        Level level = radar.m_58904_();
        if (level == null) {
            return packedLight;
        }

        BlockPos position = radar.m_58899_();
        int block = LightTexture.m_109883_(packedLight);
        int sky = LightTexture.m_109894_(packedLight);
        BlockPos[] samples = new BlockPos[] {
                position.m_7494_(),
                position.m_6630_(3),
                position.m_122012_(),
                position.m_122019_(),
                position.m_122029_(),
                position.m_122024_()
        };
        // Block and sky light are maximised separately. With incoming block 2 and sky 10, and one
        // sample of block 7 and sky 4, the result packs block 7 and sky 10.
        for (BlockPos sample : samples) {
            int sampled = LevelRenderer.m_109541_(level, sample);
            block = Math.max(block, LightTexture.m_109883_(sampled));
            sky = Math.max(sky, LightTexture.m_109894_(sampled));
        }
        return LightTexture.m_109885_(block, sky);
    }

    @Override
    public boolean m_5932_(RadarBlockEntity radar) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 192;
    }
}
