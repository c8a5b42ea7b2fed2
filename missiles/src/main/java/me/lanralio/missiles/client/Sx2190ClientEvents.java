/*
 * While the m_20202_() of f_91074_ is an Sx2190Entity, hides a set of vanilla HUD overlays and
 * forwards driving input to the server. Overlay cancels the listed RenderGuiOverlayEvent.Pre
 * overlays. Tick sends a VehicleDrivePacket with the truck id, two input values and a brake flag,
 * then one VehicleCommandPacket for each OPEN_LAUNCHER result. Both handlers hold back when
 * f_91080_ is non-null: overlay leaves the HUD alone and tick sends neutral input.
 */
package me.lanralio.missiles.client;

import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.network.VehicleCommandPacket;
import me.lanralio.missiles.network.VehicleDrivePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Client-side input and HUD suppression while riding the SX2190. */
@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Sx2190ClientEvents {
    /**
     * Defaults to the R key; tick polls it through m_90859_().
     */
    public static final KeyMapping OPEN_LAUNCHER = new KeyMapping(
            "key.missiles.sx2190_launcher", GLFW.GLFW_KEY_R, "key.categories.missiles");

    private Sx2190ClientEvents() {}

    @SubscribeEvent
    public static void overlay(RenderGuiOverlayEvent.Pre event) {
        Minecraft client = Minecraft.m_91087_();
        // Overlays are left untouched unless the m_20202_() of f_91074_ is an Sx2190Entity and
        // f_91080_ is null.
        if (!(client.f_91074_ != null && client.f_91074_.m_20202_() instanceof Sx2190Entity)
                || client.f_91080_ != null) return;

        NamedGuiOverlay overlay = event.getOverlay();
        // Only these nine vanilla overlays are cancelled; any other overlay, including modded
        // ones, still draws.
        if (overlay == VanillaGuiOverlay.HOTBAR.type() || overlay == VanillaGuiOverlay.EXPERIENCE_BAR.type()
                || overlay == VanillaGuiOverlay.PLAYER_HEALTH.type() || overlay == VanillaGuiOverlay.ARMOR_LEVEL.type()
                || overlay == VanillaGuiOverlay.FOOD_LEVEL.type() || overlay == VanillaGuiOverlay.AIR_LEVEL.type()
                || overlay == VanillaGuiOverlay.MOUNT_HEALTH.type() || overlay == VanillaGuiOverlay.JUMP_BAR.type()
                || overlay == VanillaGuiOverlay.ITEM_NAME.type()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both the START and END phases, so filtering to END sends one drive
        // packet per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        // Nothing is sent while m_91104_() is true or when not mounted on an Sx2190Entity; the
        // pattern binds truck for the rest of the method.
        if (client.f_91074_ == null || client.m_91104_()
                || !(client.f_91074_.m_20202_() instanceof Sx2190Entity truck)) return;

        // With f_91080_ set, both inputs go out as 0 and the brake flag as true, so no drive input
        // passes through.
        boolean ignore = client.f_91080_ != null;
        // Sent on every qualifying tick, whether or not the input changed.
        ModNetwork.sendVehicleDrive(new VehicleDrivePacket(truck.m_19879_(),
                ignore ? 0 : client.f_91074_.f_108618_.f_108567_,
                ignore ? 0 : client.f_91074_.f_108618_.f_108566_,
                ignore || client.f_91066_.f_92089_.m_90857_()));
        // Loops until m_90859_() returns false, sending one command per true result; with ignore
        // set the loop still runs but sends nothing.
        while (OPEN_LAUNCHER.m_90859_()) {
            if (!ignore) ModNetwork.sendVehicleCommand(
                    new VehicleCommandPacket(truck.m_19879_(), false, BlockPos.f_121853_));
        }
    }
}
