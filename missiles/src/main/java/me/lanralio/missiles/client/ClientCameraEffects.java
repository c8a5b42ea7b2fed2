/*
 * Keeps client-side camera shakes and full-screen white flashes for detonations. impulse() and
 * flash() queue entries stamped with the current level time, and the tick hook drops expired ones.
 * The camera hook sums every shake into clamped pitch, yaw and roll offsets, and the GUI hook
 * paints the strongest flash as a white rectangle. ready() runs first in each entry point and
 * clears both lists when the client level changes.
 */
package me.lanralio.missiles.client;

import java.util.ArrayList;
import java.util.List;

import me.lanralio.missiles.effects.CameraImpulseProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only camera impulses and white screen flashes for detonations. */
@Mod.EventBusSubscriber(modid = "missiles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientCameraEffects {
    private static final List<Impulse> IMPULSES = new ArrayList<>();
    private static final List<Flash> FLASHES = new ArrayList<>();
    private static ClientLevel world;

    private ClientCameraEffects() {
    }

    /**
     * Returns false when there is no level or no player, so callers can safely use both
     * afterwards.
     */
    private static boolean ready() {
        Minecraft client = Minecraft.m_91087_();
        if (world != client.f_91073_) {
            world = client.f_91073_;
            IMPULSES.clear();
            FLASHES.clear();
        }
        return world != null && client.f_91074_ != null;
    }

    public static void impulse(Vec3 position, float strength, int duration, double range, long seed) {
        // Rejects non-finite or non-positive inputs, then clamps them: range to at most 2048,
        // duration to 1..140, strength to 5 (8 becomes 5).
        if (!ready() || !Double.isFinite(position.m_82556_()) || !Float.isFinite(strength)
            || strength <= 0 || !Double.isFinite(range) || range <= 0) {
            return;
        }
        range = Math.min(range, 2048.0);
        duration = Mth.m_14045_(duration, 1, 140);
        strength = Math.min(strength, 5f);
        double distance = position.m_82554_(Minecraft.m_91087_().f_91074_.m_20182_());
        // A player at or beyond the range gets no shake.
        if (distance >= range) {
            return;
        }
        // Holds at most 32 shakes; the oldest is dropped first.
        if (IMPULSES.size() >= 32) {
            IMPULSES.remove(0);
        }
        IMPULSES.add(new Impulse(position, strength, duration, range, seed, world.m_46467_(),
            CameraImpulseProfile.delay(distance)));
    }

    public static void flash(Vec3 position) {
        if (!ready()) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        double distance = position.m_82554_(client.f_91074_.m_20182_());
        if (distance >= 2048.0) {
            return;
        }
        // The ray aims 3 blocks above the detonation, so a flash can still show over low cover.
        boolean visible = world.m_45547_(new ClipContext(client.f_91063_.m_109153_().m_90583_(),
            position.m_82520_(0, 3, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_))
            .m_6662_() == HitResult.Type.MISS;
        // Holds at most 6 flashes; the oldest is dropped first.
        if (FLASHES.size() >= 6) {
            FLASHES.remove(0);
        }
        FLASHES.add(new Flash(world.m_46467_(), distance, visible));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !ready() || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        long time = world.m_46467_();
        // A shake lives until its delay plus duration have passed; a flash lives 28 ticks.
        IMPULSES.removeIf(i -> time - i.born > i.delay + i.duration);
        FLASHES.removeIf(f -> time - f.born > 28L);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (!ready() || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        double time = world.m_46467_() + event.getPartialTick();
        double pitch = 0, yaw = 0, roll = 0;
        Vec3 camera = event.getCamera().m_90583_();
        for (Impulse i : IMPULSES) {
            // Age is counted from the end of the delay, when the shake reaches the player.
            double age = time - i.born - i.delay;
            double amplitude = i.strength * CameraImpulseProfile.falloff(camera.m_82554_(i.position), i.range)
                * CameraImpulseProfile.envelope(age, i.duration);
            // The phase comes from the low 16 bits of the seed, so shakes with different seeds do
            // not move in step. Example: seed 0x12345 gives 0x2345 = 9029, so phase 90.29.
            double phase = (i.seed & 0xFFFF) * 0.01;
            pitch += amplitude * (Math.sin(age * 2.7 + phase) + 0.35 * Math.sin(age * 5.1 + phase));
            yaw += amplitude * 0.65 * Math.sin(age * 3.4 + phase * 0.7);
            roll += amplitude * 0.8 * Math.sin(age * 2.1 + phase * 0.5);
        }
        // Each summed axis is clamped (pitch and roll ±3 degrees, yaw ±2), so stacked shakes
        // cannot spin the view.
        event.setPitch(event.getPitch() + (float) Mth.m_14008_(pitch, -3.0, 3.0));
        event.setYaw(event.getYaw() + (float) Mth.m_14008_(yaw, -2.0, 2.0));
        event.setRoll(event.getRoll() + (float) Mth.m_14008_(roll, -3.0, 3.0));
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        if (!ready()) {
            return;
        }
        double time = world.m_46467_() + event.getPartialTick();
        float opacity = 0;
        for (Flash f : FLASHES) {
            // Only the brightest flash counts; flashes are not added together.
            opacity = Math.max(opacity, CameraImpulseProfile.whiteFlash(time - f.born, f.distance, f.visible));
        }
        // Opacity goes into the top byte over white, so 0.5 gives alpha 127 and the colour
        // 0x7FFFFFFF.
        int alpha = (int) (opacity * 255f);
        if (alpha > 0) {
            event.getGuiGraphics().m_280509_(0, 0, Minecraft.m_91087_().m_91268_().m_85445_(),
                Minecraft.m_91087_().m_91268_().m_85446_(), alpha << 24 | 0x00FFFFFF);
        }
    }

    private record Impulse(Vec3 position, float strength, int duration, double range, long seed,
                           long born, int delay) {
    }

    private record Flash(long born, double distance, boolean visible) {
    }
}
