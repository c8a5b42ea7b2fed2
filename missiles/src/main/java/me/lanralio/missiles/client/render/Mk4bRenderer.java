/*
 * Draws each launcher block from one shared glTF model. It picks a scene by how many caps are
 * visible and turns that scene's yaw and pitch nodes by the launcher's interpolated aim. Rotation
 * offsets are kept per launcher in a weak map and refreshed every frame before the buffered draw.
 * When the launcher has a level, its light is raised by a sample taken near the block, and a
 * hovered launcher also gets an ammunition overlay.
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
import me.lanralio.missiles.block.Mk4bBlock;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Two-axis launcher: yaw and pitch rotate the matching nodes of the current loaded scene. */
public final class Mk4bRenderer implements BlockEntityRenderer<Mk4bBlockEntity> {
    /**
     * Built once when the class initialises and shared by every renderer instance.
     */
    private static final GltfModelHandle MODEL = GltfApi.model(
            ResourceLocation.fromNamespaceAndPath("missiles", "models/gltf/mk4b/model.gltf"));
    /**
     * Weak keys let an entry go once the block entity is no longer referenced elsewhere, and each
     * launcher reuses its own offsets object across frames.
     */
    private final Map<Mk4bBlockEntity, GltfNodeRotationOffsets> offsets = new WeakHashMap<>();
    private final Font font;

    public Mk4bRenderer(BlockEntityRendererProvider.Context context) {
        font = context.m_173586_();
    }

    @Override
    public void m_6922_(Mk4bBlockEntity launcher, float partial, PoseStack stack,
            MultiBufferSource buffers, int light, int overlay) {
        // Facing angle in degrees, negated. The root turns by base and the yaw node by renderedYaw
        // minus base, so the two Y turns add up to renderedYaw; with base -90 and yaw 30 the node
        // turns 120.
        float base = -launcher.m_58900_().m_61143_(Mk4bBlock.FACING).m_122435_();
        // Sets both the scene name and the node suffix, so a count of 3 drives scene loaded_3 with
        // nodes yaw_3 and pitch_3. Offsets set for other counts stay in the map.
        int loaded = launcher.visibleCapCount();
        GltfNodeRotationOffsets rotation = offsets.computeIfAbsent(launcher,
                ignored -> new GltfNodeRotationOffsets());
        // Pitch is negated before conversion, so a positive renderedPitch turns the node the
        // negative way about X.
        rotation
                .set("yaw_" + loaded, new Quaternionf().rotateY((float) Math.toRadians(launcher.renderedYaw(partial) - base)))
                .set("pitch_" + loaded, new Quaternionf().rotateX((float) Math.toRadians(-launcher.renderedPitch(partial))));
        // Sampling needs a level; without one, the incoming light is used unchanged.
        if (launcher.m_58904_() != null) {
            int sample = LevelRenderer.m_109541_(launcher.m_58904_(), launcher.m_58899_().m_6630_(4));
            // Each of the two light channels keeps the larger of the incoming value and the
            // sample, so the sample can only brighten the model.
            light = LightTexture.m_109885_(
                    Math.max(LightTexture.m_109883_(light), LightTexture.m_109883_(sample)),
                    Math.max(LightTexture.m_109894_(light), LightTexture.m_109894_(sample)));
        }
        // The 0.5 offsets on X and Z put the model origin at the block centre horizontally, and
        // the scale stays 1.
        GltfRenderOptions options = new GltfRenderOptions(
                new Vector3f(0.5F, 0F, 0.5F), new Quaternionf().rotateY((float) Math.toRadians(base)),
                new Vector3f(1F), null, 0F).withScene("loaded_" + loaded).withNodeRotationOffsets(rotation);
        GltfApi.renderBuffered(MODEL, new GltfRenderContext(stack, buffers, light, overlay, options));
        // The count text, such as 7/13 for seven rounds, is drawn only while LauncherAmmoDisplay
        // reports the block as hovered.
        if (launcher.m_58904_() != null
                && LauncherAmmoDisplay.isHovered(launcher.m_58904_(), launcher.m_58899_()))
            LauncherAmmoDisplay.render(font, launcher.ammunition() + "/13",
                    4F, stack, buffers);
    }

    @Override
    public boolean m_5932_(Mk4bBlockEntity launcher) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 192;
    }
}
