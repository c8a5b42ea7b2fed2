package me.lanralio.missiles.client;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.particle.ExplosionFireballParticle;
import me.lanralio.missiles.client.particle.ExplosionSmokeParticle;
import me.lanralio.missiles.client.particle.MissileSmokeParticle;
import me.lanralio.missiles.client.render.DefenseLauncherBlockEntityRenderer;
import me.lanralio.missiles.client.render.GuidedMissileRenderer;
import me.lanralio.missiles.client.render.OffensiveLauncherBlockEntityRenderer;
import me.lanralio.missiles.client.render.RadarBlockEntityRenderer;
import me.lanralio.missiles.client.screen.OffensiveLauncherScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Mod-bus client setup handlers.
 */
@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {

    /**
     * Static handlers only; no instances are needed.
     */
    private ClientModEvents() {
    }

    /**
     * Registers client-only block entity renderers, the missile entity renderer and the launcher screen.
     *
     * @param event client setup event fired once during startup
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Registration is deferred to the main client thread.
            BlockEntityRenderers.m_173590_(
                    MissilesMod.DEFENSE_LAUNCHER_BLOCK_ENTITY.get(),
                    DefenseLauncherBlockEntityRenderer::new
            );
            BlockEntityRenderers.m_173590_(
                    MissilesMod.RADAR_BLOCK_ENTITY.get(),
                    RadarBlockEntityRenderer::new
            );
            BlockEntityRenderers.m_173590_(
                    MissilesMod.OFFENSIVE_LAUNCHER_BLOCK_ENTITY.get(),
                    OffensiveLauncherBlockEntityRenderer::new
            );
            // The missile entity type must already exist in the registry here, which holds once
            // setup runs after registration.
            EntityRenderers.m_174036_(
                    MissilesMod.GUIDED_MISSILE.get(),
                    GuidedMissileRenderer::new
            );
            // The factory builds a fresh screen each time the server opens this menu on the
            // client.
            MenuScreens.m_96206_(
                    MissilesMod.OFFENSIVE_LAUNCHER_MENU.get(),
                    (menu, inventory, title) -> new OffensiveLauncherScreen(menu, inventory, title)
            );
        });
    }

    /**
     * Registers sprite-set particle providers after particle types exist.
     *
     * @param event particle-provider registration event
     */
    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // White missile smoke.
        event.registerSpriteSet(
                MissilesMod.WHITE_MISSILE_SMOKE.get(),
                sprites -> new MissileSmokeParticle.Provider(sprites, false)
        );
        // Orange missile smoke.
        event.registerSpriteSet(
                MissilesMod.ORANGE_MISSILE_SMOKE.get(),
                sprites -> new MissileSmokeParticle.Provider(sprites, true)
        );
        // Fireball and smoke providers take only the sprite set, so a constructor reference fits
        // the factory shape.
        event.registerSpriteSet(
                MissilesMod.EXPLOSION_FIREBALL.get(),
                ExplosionFireballParticle.Provider::new
        );
        event.registerSpriteSet(
                MissilesMod.EXPLOSION_SMOKE.get(),
                ExplosionSmokeParticle.Provider::new
        );
    }

    /**
     * Registers overlay rendering that depends on client-only state.
     *
     * @param event GUI-overlay registration event
     */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The binocular frame is drawn above every vanilla HUD layer while the client is scoped.
        event.registerAboveAll("binocular_scope", (gui, graphics, partialTick, screenWidth, screenHeight) -> {
            // Only drawn while the local player is using binoculars.
            if (!BinocularClientEvents.isUsingBinocular()) {
                // Returning early draws nothing, leaving the normal HUD untouched while not
                // scoped.
                return;
            }

            // Stretch the 1280x720 scope texture over the whole screen.
            graphics.m_280411_(
                    BinocularClientEvents.OVERLAY,
                    0,
                    0,
                    screenWidth,
                    screenHeight,
                    0.0F,
                    0.0F,
                    1280,
                    720,
                    1280,
                    720
            );
        });
    }
}
