/*
 * Registers client-only pieces on the mod event bus: renderers for the mod's block entities and
 * entities, screens for three menus, one key mapping, sprite-set providers for five particle types
 * and three HUD overlays. Renderer and screen registration goes through enqueueWork, so it runs on
 * the main thread after setup instead of on the parallel setup thread. The two vehicle overlays
 * draw a dashboard only while the local player rides the matching truck, the HUD is shown and no
 * screen is open. The scope overlay draws whenever BinocularClientEvents reports binocular use.
 */
package me.lanralio.missiles.client;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.particle.ExplosionFireballParticle;
import me.lanralio.missiles.client.particle.ExplosionSmokeParticle;
import me.lanralio.missiles.client.particle.MissileSmokeParticle;
import me.lanralio.missiles.client.particle.TruckExhaustParticle;
import me.lanralio.missiles.client.render.CommandConsoleRenderer;
import me.lanralio.missiles.client.render.CramBlockEntityRenderer;
import me.lanralio.missiles.client.render.CramRoundRenderer;
import me.lanralio.missiles.client.render.DefenseLauncherBlockEntityRenderer;
import me.lanralio.missiles.client.render.GuidedMissileRenderer;
import me.lanralio.missiles.client.render.Mim104LauncherBlockEntityRenderer;
import me.lanralio.missiles.client.render.Mk4bRenderer;
import me.lanralio.missiles.client.render.OffensiveLauncherBlockEntityRenderer;
import me.lanralio.missiles.client.render.RadarBlockEntityRenderer;
import me.lanralio.missiles.client.render.RenaultRadarRenderer;
import me.lanralio.missiles.client.render.Sx2190Renderer;
import me.lanralio.missiles.client.screen.CommandScreen;
import me.lanralio.missiles.client.screen.OffensiveLauncherScreen;
import me.lanralio.missiles.client.screen.Sx2190ControlScreen;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only registrations: renderers, menu screens, key mappings, particle
 * providers and HUD overlays.
 */
@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {}

    @SubscribeEvent
    public static void clientSetup(final FMLClientSetupEvent event) {
        // Everything inside this lambda runs later, on the main thread, once FMLClientSetupEvent
        // handling has finished.
        event.enqueueWork(() -> {
            BlockEntityRenderers.m_173590_(MissilesMod.DEFENSE_LAUNCHER_BLOCK_ENTITY.get(), DefenseLauncherBlockEntityRenderer::new);
            BlockEntityRenderers.m_173590_(MissilesMod.MIM104_LAUNCHER_BLOCK_ENTITY.get(), Mim104LauncherBlockEntityRenderer::new);
            BlockEntityRenderers.m_173590_(MissilesMod.RADAR_BLOCK_ENTITY.get(), RadarBlockEntityRenderer::new);
            BlockEntityRenderers.m_173590_(MissilesMod.OFFENSIVE_LAUNCHER_BLOCK_ENTITY.get(), OffensiveLauncherBlockEntityRenderer::new);
            BlockEntityRenderers.m_173590_(MissilesMod.CRAM_BLOCK_ENTITY.get(), CramBlockEntityRenderer::new);
            EntityRenderers.m_174036_(MissilesMod.CRAM_ROUND.get(), CramRoundRenderer::new);
            EntityRenderers.m_174036_(MissilesMod.GUIDED_MISSILE.get(), GuidedMissileRenderer::new);
            EntityRenderers.m_174036_(MissilesMod.SX2190.get(), Sx2190Renderer::new);
            EntityRenderers.m_174036_(MissilesMod.RENAULT_RADAR.get(), RenaultRadarRenderer::new);
            BlockEntityRenderers.m_173590_(MissilesMod.MK4B_BLOCK_ENTITY.get(), Mk4bRenderer::new);
            BlockEntityRenderers.m_173590_(MissilesMod.COMMAND_CONSOLE_BLOCK_ENTITY.get(), CommandConsoleRenderer::new);
            // Each factory builds a new screen whenever its menu opens, passing the menu, the
            // player inventory and the title straight through.
            MenuScreens.m_96206_(MissilesMod.COMMAND_MENU.get(),
                (menu, inventory, title) -> new CommandScreen(menu, inventory, title));
            MenuScreens.m_96206_(MissilesMod.SX2190_MENU.get(),
                (menu, inventory, title) -> new Sx2190ControlScreen(menu, inventory, title));
            MenuScreens.m_96206_(MissilesMod.OFFENSIVE_LAUNCHER_MENU.get(),
                (menu, inventory, title) -> new OffensiveLauncherScreen(menu, inventory, title));
        });
    }

    @SubscribeEvent
    public static void registerKeys(final RegisterKeyMappingsEvent event) {
        // The key mapping object belongs to Sx2190ClientEvents; registering it here is what makes
        // it appear in the controls list.
        event.register(Sx2190ClientEvents.OPEN_LAUNCHER);
    }

    @SubscribeEvent
    public static void registerParticles(final RegisterParticleProvidersEvent event) {
        // Both smoke types share one provider class; the boolean is true only for the
        // ORANGE_MISSILE_SMOKE type.
        event.registerSpriteSet(MissilesMod.WHITE_MISSILE_SMOKE.get(), sprites -> new MissileSmokeParticle.Provider(sprites, false));
        event.registerSpriteSet(MissilesMod.ORANGE_MISSILE_SMOKE.get(), sprites -> new MissileSmokeParticle.Provider(sprites, true));
        // These three providers are built from the sprite set alone through constructor
        // references.
        event.registerSpriteSet(MissilesMod.EXPLOSION_FIREBALL.get(), ExplosionFireballParticle.Provider::new);
        event.registerSpriteSet(MissilesMod.EXPLOSION_SMOKE.get(), ExplosionSmokeParticle.Provider::new);
        event.registerSpriteSet(MissilesMod.TRUCK_EXHAUST.get(), TruckExhaustParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerOverlays(final RegisterGuiOverlaysEvent event) {
        // Registered above all overlays, so the dashboard is drawn over the vanilla HUD elements.
        event.registerAboveAll("sx2190_driver", (gui, graphics, partialTick, width, height) -> {
            final net.minecraft.client.Minecraft client =
                net.minecraft.client.Minecraft.m_91087_();
            // Before a local player exists there is nothing to ride, so the overlay draws nothing.
            if (client.f_91074_ == null) {
                return;
            }
            // The player's current vehicle, if any, is checked against the truck entity type
            // below.
            final net.minecraft.world.entity.Entity vehicle
                = client.f_91074_.m_20202_();

            // Only while riding the truck, with the HUD shown and no screen open.
            if (vehicle instanceof Sx2190Entity truck
                    && !client.f_91066_.f_92062_
                    && client.f_91080_ == null) {
                Sx2190Dashboard.render(graphics, truck, width, height);
            }
        });
        // The same guards as the SX2190 overlay, but matched against RenaultRadarEntity and drawn
        // by RenaultDashboard.
        event.registerAboveAll("renault_driver", (gui, graphics, partialTick, width, height) -> {
            final net.minecraft.client.Minecraft client =
                net.minecraft.client.Minecraft.m_91087_();
            if (client.f_91074_ == null) {
                return;
            }
            final net.minecraft.world.entity.Entity vehicle
                = client.f_91074_.m_20202_();

            // Only while riding the radar truck, with the HUD shown and no screen open.
            if (vehicle instanceof RenaultRadarEntity truck
                    && !client.f_91066_.f_92062_
                    && client.f_91080_ == null) {
                RenaultDashboard.render(graphics, truck, width, height);
            }
        });
        // Unlike the dashboards, this overlay ignores the hidden-HUD flag and open screens; it
        // depends only on isUsingBinocular.
        event.registerAboveAll("binocular_scope", (gui, graphics, partialTick, width, height) -> {
            // Stretches the 1280x720 scope texture over the whole screen.
            if (BinocularClientEvents.isUsingBinocular()) {
                // The source region and the declared texture size are both 1280x720, so the full
                // texture is sampled once and scaled to the given width and height.
                graphics.m_280411_(BinocularClientEvents.OVERLAY, 0, 0, width, height,
                    0.0F, 0.0F, 1280, 720, 1280, 720);
            }
        });
    }

}
