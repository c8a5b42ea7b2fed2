/*
 * Client events active only while the player is using a binocular item, as decided by
 * isUsingBinocular. The field of view is narrowed, the crosshair is hidden, and a left click
 * becomes a block raycast whose hit position is sent to the server.
 */
package me.lanralio.missiles.client;

import me.lanralio.missiles.item.BinocularItem;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT)
public final class BinocularClientEvents {

    public static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath("missiles", "textures/gui/binocular_overlay.png");

    private BinocularClientEvents() {
    }

    @SubscribeEvent
    public static void computeFov(ViewportEvent.ComputeFov event) {
        if (isUsingBinocular()) {
            // Taking the minimum keeps a field of view that is already narrower than 18.
            event.setFOV(Math.min(event.getFOV(), 18.0));
        }
    }

    @SubscribeEvent
    public static void attack(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Reacts only to a left-button press with no screen open and a player and level present.
        if (event.getButton() != 0 || event.getAction() != 1 || minecraft.f_91080_ != null || minecraft.f_91074_ == null || minecraft.f_91073_ == null || !isUsingBinocular()) {
            return;
        }

        Vec3 eye = minecraft.f_91074_.m_20299_(1.0F);
        Vec3 end = eye.m_82549_(minecraft.f_91074_.m_20154_().m_82490_(BinocularItem.TARGET_RANGE));
        // Raycasts along the look vector out to TARGET_RANGE. Colliding block shapes stop it,
        // while fluids are passed through.
        BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.f_91074_));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos target = hit.m_82425_();
            ModNetwork.sendBinocularFire(target);
        }
        // Cancelled even when nothing was hit, so a click never turns into a normal attack while
        // using binoculars.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hideCrosshair(RenderGuiOverlayEvent.Pre event) {
        if (isUsingBinocular() && event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) {
            event.setCanceled(true);
        }
    }

    public static boolean isUsingBinocular() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
                && minecraft.f_91074_.m_6117_()
                && minecraft.f_91074_.m_21211_().m_41720_() instanceof BinocularItem;
    }
}
