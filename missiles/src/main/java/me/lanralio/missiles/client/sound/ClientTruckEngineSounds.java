/*
 * Plays client-side engine sounds for Sx2190Entity and RenaultRadarEntity vehicles. A vehicle
 * counts as active when m_6688_ is non-null or its speed is above 0.015. On becoming active it
 * plays a one-shot start sound. Ten ticks later it begins a looping engine sound whose pitch and
 * volume follow rpm. When it goes idle it plays a stop sound. Per-vehicle state lives in STATES,
 * which is cleared whenever the client's level changes. An end-of-tick handler prunes vehicles
 * that died or left the level.
 */
package me.lanralio.missiles.client.sound;

import java.util.HashMap;
import java.util.Map;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "missiles", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientTruckEngineSounds {
    /**
     * Keys are held strongly. Entries leave only through the idle path in ensure, through tick
     * pruning, or through clear.
     */
    private static final Map<Entity, State> STATES = new HashMap<>();
    /**
     * The level that STATES belongs to; when the client's level differs, everything is stopped and
     * cleared.
     */
    private static ClientLevel world;

    private ClientTruckEngineSounds() {}

    private static final class State {
        /**
         * Game time at activation. The loop only begins 10 ticks later, so the start sound plays
         * alone first.
         */
        final long started;
        EngineSound loop;

        State(long started) {
            this.started = started;
        }
    }

    /**
     * Any entity that is not an Sx2190Entity is cast to RenaultRadarEntity, so only these two
     * types may be passed in.
     */
    private static float speed(Entity truck) { return truck instanceof Sx2190Entity sx ? sx.speed() : ((RenaultRadarEntity) truck).speed(); }
    private static float rpm(Entity truck) { return truck instanceof Sx2190Entity sx ? sx.rpm() : ((RenaultRadarEntity) truck).rpm(); }

    private static final class EngineSound extends AbstractTickableSoundInstance {
        final Entity truck;

        EngineSound(Entity truck) {
            super(MissilesMod.SX2190_ENGINE_SOUND.get(), SoundSource.NEUTRAL, RandomSource.m_216327_());
            this.truck = truck;
            this.f_119578_ = true;
            this.f_119573_ = 0.65F;
            this.f_119574_ = 0.72F;
            update();
        }

        void update() {
            this.f_119575_ = truck.m_20185_();
            this.f_119576_ = truck.m_20186_() + 1.0D;
            this.f_119577_ = truck.m_20189_();
            // rev is 0 at 750 rpm and 1 at 2750 rpm, and is capped at 1.25. At 1750 rpm rev is
            // 0.5, giving targets of 1.045 and 0.8. Each update moves the current values 18% and
            // 15% of the way toward those targets, which smooths sudden rpm changes.
            float rev = Mth.m_14036_((rpm(truck) - 750.0F) / 2000.0F, 0.0F, 1.25F);
            this.f_119574_ = Mth.m_14179_(0.18F, this.f_119574_, 0.72F + rev * 0.65F);
            this.f_119573_ = Mth.m_14179_(0.15F, this.f_119573_, 0.65F + rev * 0.30F);
        }

        @Override
        public void m_7788_() {
            // The loop ends once the vehicle dies, leaves the level, or loses its state entry.
            // While paused it keeps playing but stops following the vehicle.
            if (!truck.m_6084_() || truck.m_9236_() != Minecraft.m_91087_().f_91073_ || !STATES.containsKey(truck)) {
                m_119609_();
            } else if (!Minecraft.m_91087_().m_91104_()) {
                update();
            }
        }
    }

    public static void ensure(Entity truck) {
        Minecraft client = Minecraft.m_91087_();
        // A level change is handled first, so loops from the old level stop before any new state
        // is created.
        if (world != client.f_91073_) {
            clear();
            world = client.f_91073_;
        }
        if (world == null || truck.m_9236_() != world || client.m_91104_()) {
            return;
        }

        boolean active = truck.m_6688_() != null || Math.abs(speed(truck)) > 0.015D;
        State state = STATES.get(truck);
        if (active && state == null) {
            state = new State(world.m_46467_());
            STATES.put(truck, state);
            // The start sound plays once per activation because it only fires when no state exists
            // yet.
            world.m_7785_(truck.m_20185_(), truck.m_20186_() + 1.0D, truck.m_20189_(), MissilesMod.TRUCK_ENGINE_START_SOUND.get(), SoundSource.NEUTRAL, 1.5F, 1.0F, false);
        }
        if (state == null) {
            return;
        }
        // Going idle stops the loop, plays the stop sound and drops the state, so the next
        // activation plays the start sound again.
        if (!active) {
            if (state.loop != null) {
                client.m_91106_().m_120399_(state.loop);
            }
            world.m_7785_(truck.m_20185_(), truck.m_20186_() + 1.0D, truck.m_20189_(), MissilesMod.TRUCK_ENGINE_STOP_SOUND.get(), SoundSource.NEUTRAL, 1.5F, 1.0F, false);
            STATES.remove(truck);
            return;
        }
        // The loop is also recreated if the sound engine has stopped the previous instance.
        if (world.m_46467_() - state.started >= 10L && (state.loop == null || state.loop.m_7801_())) {
            state.loop = new EngineSound(truck);
            client.m_91106_().m_120367_(state.loop);
        }
    }

    private static void clear() {
        for (State state : STATES.values()) {
            if (state.loop != null) {
                Minecraft.m_91087_().m_91106_().m_120399_(state.loop);
            }
        }
        STATES.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so pruning runs once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft client = Minecraft.m_91087_();
        if (world != client.f_91073_) {
            clear();
            world = client.f_91073_;
        }
        // Removes entries whose vehicle died or is in another level, stopping their loops first.
        STATES.entrySet().removeIf(entry -> {
            boolean removed = !entry.getKey().m_6084_() || entry.getKey().m_9236_() != world;
            if (removed && entry.getValue().loop != null) {
                client.m_91106_().m_120399_(entry.getValue().loop);
            }
            return removed;
        });
    }
}
