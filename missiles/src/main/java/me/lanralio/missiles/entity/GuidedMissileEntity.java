/*
 * Simulates a guided missile: the server steers, moves and detonates it, and the client smooths
 * its motion and draws its exhaust. Each server tick reads the synched target, re-aims at a moving
 * missile when intercepting, advances a boost, cruise and terminal phase machine, blends launcher
 * ejection into guidance, limits turn rate and speed change, then checks for interception, impact
 * and collision before moving. Target, phase, variant, warning and engine delay live in synched
 * entity data that clients can read, while guidance state sits in fields saved to a nested NBT
 * compound. A missile whose target flag is unset is discarded on its first server tick, and chunk
 * tickets along its path are released on removal.
 */
package me.lanralio.missiles.entity;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.defense.CramTargeting;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.network.NetworkHooks;

import org.slf4j.Logger;

public final class GuidedMissileEntity extends Entity {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Target coordinates are whole block positions held in synched data; targetPosition adds 0.5
     * to each to aim at the block centre.
     */
    private static final EntityDataAccessor<Integer> TARGET_X = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_Y = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_Z = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> TARGET_SET = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds one of PHASE_BOOST, PHASE_CRUISE or PHASE_TERMINAL; it can be read both by the server
     * guidance and by the client's particle code.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_PHASE = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IMPACT_WARNING = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Tick count after which engine packets begin; set to the defense or offensive delay by the
     * ejection initializers and saved with the entity.
     */
    private static final EntityDataAccessor<Integer> ENGINE_DELAY = SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final int MAX_LIFETIME = 6_000;
    private static final double MAX_SPEED = 1.45;
    /**
     * Every per-tick speed, speed change and turn limit is multiplied by this, so the missile
     * covers twice the configured distance per tick.
     */
    public static final double FLIGHT_SPEED_MULTIPLIER = 2.0;
    private static final double MIN_CRUISE_HEIGHT = 96.0;
    private static final double TERMINAL_DISTANCE_MIN = 96.0;
    private static final double TERMINAL_DISTANCE_MAX = 220.0;
    private static final double FORCED_PATH_DISTANCE = 128.0;
    private static final double FORCED_PATH_SAMPLE_DISTANCE = 8.0;
    /**
     * A forced chunk stays ticketed for this many ticks after it was last on the sampled path.
     */
    private static final int FORCED_CHUNK_GRACE_TICKS = 40;
    private static final int LAUNCHER_EJECTION_TICKS = 8;
    private static final int OFFENSIVE_EJECTION_TICKS = 16;
    private static final int INTERCEPTOR_ARMING_TICKS = 10;
    /**
     * Compared against distance divided by current speed, that is, the estimated ticks until the
     * missile reaches its target.
     */
    private static final double IMPACT_WARNING_TICKS = 24.0;
    private static final int DEFENSE_ENGINE_DELAY_TICKS = 96;
    private static final int OFFENSIVE_ENGINE_DELAY_TICKS = 96;
    /**
     * Phases only move forward in the tick logic: boost to cruise or straight to terminal, and
     * cruise to terminal.
     */
    private static final int PHASE_BOOST = 0;
    private static final int PHASE_CRUISE = 1;
    private static final int PHASE_TERMINAL = 2;
    /**
     * Particles are spawned only when the lookup done with this radius in spawnPropulsionParticles
     * finds an entity.
     */
    public static final double DISTANT_FLARE_DISTANCE = 72.0;

    /**
     * Counts server ticks since launch; it drives arming, handoff blending, packet timing, chunk
     * expiry and the lifetime cap.
     */
    private int flightTicks;
    private int cramHits;
    /**
     * Non-zero while a missed interceptor coasts straight on its last velocity; it counts down
     * from 12 and removes the missile at zero.
     */
    private int missedInterceptTicks;
    private boolean detonating;
    private boolean flareRemoved;
    private double launchY;
    private double cruiseAltitude;
    /**
     * Ticks remaining in launcher ejection; while positive, the missile skips hit tests and
     * collision detonation and is speed-capped.
     */
    private int launcherEjectionTicks;
    private Vec3 launcherEjectionDirection = Vec3.f_82478_;
    private boolean smoothLauncherEjection;
    private int clientLerpSteps;
    private double clientLerpX;
    private double clientLerpY;
    private double clientLerpZ;
    private float clientLerpYaw;
    private float clientLerpPitch;
    private Vec3 clientDirection = Vec3.f_82478_;
    private Vec3 previousClientDirection = Vec3.f_82478_;
    /**
     * Maps a packed chunk key to the flight tick after which its ticket is released.
     */
    private final Map<Long, Integer> forcedChunks = new HashMap<>();
    private UUID interceptTargetUuid;
    private double interceptorSpeed = 3.2;
    private float ordinaryMissChance = 0.12f;
    private float nuclearMissChance = 0.80f;
    private UUID defenseNetworkId;
    private UUID interceptionNetworkId;

    /**
     * Non-finite inputs fall back to the defaults, and finite ones are clamped; for example a
     * speed of 7.0 becomes 5.0 and a miss chance of -0.3 becomes 0.
     */
    public void configureInterceptorProfile(double speed, float ordinary, float nuclear) {
        interceptorSpeed = Double.isFinite(speed)
            ? Mth.m_14008_(speed, 1.5, 5.0)
            : 3.2;
        ordinaryMissChance = Float.isFinite(ordinary) ? Mth.m_14036_(ordinary, 0f, 1f) : 0.12f;
        nuclearMissChance = Float.isFinite(nuclear) ? Mth.m_14036_(nuclear, 0f, 1f) : 0.80f;
    }

    public GuidedMissileEntity(EntityType<? extends GuidedMissileEntity> type, Level level) {
        super(type, level);
        f_19811_ = true;
    }

    /**
     * Resets the phase to boost and records the current Y as the launch height before deriving the
     * cruise altitude, which depends on launchY and on whether an intercept target is already set.
     */
    public void configureTarget(int x, int y, int z) {
        f_19804_.m_135381_(TARGET_X, x);
        f_19804_.m_135381_(TARGET_Y, y);
        f_19804_.m_135381_(TARGET_Z, z);
        f_19804_.m_135381_(TARGET_SET, true);
        f_19804_.m_135381_(FLIGHT_PHASE, PHASE_BOOST);
        launchY = m_20186_();
        cruiseAltitude = calculateCruiseAltitude(y);
    }

    public void configureVariant(MissileVariant variant) {
        f_19804_.m_135381_(VARIANT, variant.id());
    }

    public MissileVariant missileVariant() {
        return MissileVariant.byId(f_19804_.m_135370_(VARIANT));
    }

    /**
     * The intercept UUID is assigned before configureTarget so that calculateCruiseAltitude sees
     * this missile as an interceptor and uses the interceptor climb rule.
     */
    public void configureInterceptor(GuidedMissileEntity target) {
        configureVariant(MissileVariant.SAM_VL_MICA);
        interceptTargetUuid = target.m_20148_();
        configureTarget(
            Mth.m_14107_(target.m_20185_()),
            Mth.m_14107_(target.m_20186_()),
            Mth.m_14107_(target.m_20189_())
        );
    }

    public boolean isDefenseInterceptor() {
        return interceptTargetUuid != null;
    }

    /**
     * False while the missile is coasting after a miss, so callers do not count it as still
     * engaging its target.
     */
    public boolean isTrackingIntercept(GuidedMissileEntity target) {
        return m_6084_()
            && missedInterceptTicks == 0
            && target.m_6084_()
            && target.m_20148_().equals(interceptTargetUuid);
    }

    public void configureDefenseNetwork(UUID networkId) {
        defenseNetworkId = networkId;
    }

    public UUID defenseNetworkId() {
        return defenseNetworkId;
    }

    public boolean isImpactWarningActive() {
        return f_19804_.m_135370_(IMPACT_WARNING);
    }

    public int engineStartDelayTicks() {
        return f_19804_.m_135370_(ENGINE_DELAY);
    }

    public boolean hasTarget() {
        return f_19804_.m_135370_(TARGET_SET);
    }

    public Vec3 targetPosition() {
        return new Vec3(
            f_19804_.m_135370_(TARGET_X) + 0.5,
            f_19804_.m_135370_(TARGET_Y) + 0.5,
            f_19804_.m_135370_(TARGET_Z) + 0.5
        );
    }

    /**
     * Copies the freshly computed yaw and pitch into the previous-rotation fields so the first
     * frame does not interpolate from a zero rotation.
     */
    public void initializeMotion(Vec3 motion) {
        m_20256_(motion);
        updateRotation(motion);
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /**
     * Defense launch: a straight, unsteered push along the given direction at speed 0.68 for 8
     * ticks, with the defense engine delay.
     */
    public void initializeLauncherEjection(Vec3 direction) {
        launcherEjectionDirection = direction.m_82541_();
        launcherEjectionTicks = LAUNCHER_EJECTION_TICKS;
        smoothLauncherEjection = false;
        f_19804_.m_135381_(ENGINE_DELAY, DEFENSE_ENGINE_DELAY_TICKS);
        initializeMotion(launcherEjectionDirection.m_82490_(0.68));
    }

    /**
     * Offensive launch: 16 ejection ticks during which the missile already steers gently along the
     * boost path instead of holding the launcher direction.
     */
    public void initializeOffensiveLauncherEjection(Vec3 direction) {
        launcherEjectionDirection = direction.m_82541_();
        launcherEjectionTicks = OFFENSIVE_EJECTION_TICKS;
        smoothLauncherEjection = true;
        f_19804_.m_135381_(ENGINE_DELAY, OFFENSIVE_ENGINE_DELAY_TICKS);
        initializeMotion(launcherEjectionDirection.m_82490_(0.68));
    }

    /**
     * Registers defaults for every synched value; the target flag starts false, so an unconfigured
     * missile is removed on its first server tick.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(TARGET_X, 0);
        f_19804_.m_135372_(TARGET_Y, 0);
        f_19804_.m_135372_(TARGET_Z, 0);
        f_19804_.m_135372_(TARGET_SET, false);
        f_19804_.m_135372_(FLIGHT_PHASE, PHASE_BOOST);
        f_19804_.m_135372_(VARIANT, MissileVariant.EXOCET_MM40_B3.id());
        f_19804_.m_135372_(IMPACT_WARNING, false);
        f_19804_.m_135372_(ENGINE_DELAY, DEFENSE_ENGINE_DELAY_TICKS);
    }

    /**
     * Client side only interpolates and spawns particles; all guidance, damage and chunk handling
     * below runs on the server.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            tickClientMotion();
            spawnPropulsionParticles();
            return;
        }
        if (!f_19804_.m_135370_(TARGET_SET)) {
            m_146870_();
            return;
        }

        // Incremented before every other check, so arming, handoff and packet timing all count
        // this tick.
        flightTicks++;
        // A missed interceptor keeps its last velocity, with the same flag set as during protected
        // ejection, and is removed when the countdown hits zero.
        if (missedInterceptTicks > 0) {
            f_19794_ = true;
            m_6478_(MoverType.SELF, m_20184_());
            updateRotation(m_20184_());
            if (--missedInterceptTicks == 0) m_146870_();
            return;
        }
        GuidedMissileEntity interceptTarget = null;
        Vec3 target = targetPosition();
        // The intercept target is looked up by UUID each tick; if it is gone, dead, itself,
        // another interceptor or a SAM_VL_MICA, this interceptor removes itself.
        if (interceptTargetUuid != null && m_9236_() instanceof ServerLevel serverLevel) {
            var resolved = serverLevel.m_8791_(interceptTargetUuid);
            if (!(resolved instanceof GuidedMissileEntity guidedMissile)
                || !guidedMissile.m_6084_()
                || guidedMissile == this
                || guidedMissile.isDefenseInterceptor()
                || guidedMissile.missileVariant() == MissileVariant.SAM_VL_MICA) {
                m_146870_();
                return;
            }
            interceptTarget = guidedMissile;
            // Lead time is distance over this missile's effective speed, capped at 18 ticks; at
            // 128 blocks with speed 3.2 doubled to 6.4 that is 20 ticks, clamped to 18.
            double leadTicks = Mth.m_14008_(
                m_20182_().m_82554_(guidedMissile.m_20182_()) / (interceptorSpeed * FLIGHT_SPEED_MULTIPLIER),
                0.0, 18.0
            );
            target = guidedMissile.m_20182_().m_82549_(guidedMissile.m_20184_().m_82490_(leadTicks));
            // The predicted intercept point is written back into the synched target so clients see
            // where the interceptor is aiming.
            f_19804_.m_135381_(TARGET_X, Mth.m_14107_(target.f_82479_));
            f_19804_.m_135381_(TARGET_Y, Mth.m_14107_(target.f_82480_));
            f_19804_.m_135381_(TARGET_Z, Mth.m_14107_(target.f_82481_));
        }
        Vec3 toTarget = target.m_82546_(m_20182_());
        // A floor of 0.1 keeps the time-to-impact estimate finite when the missile is nearly
        // still.
        double currentSpeed = Math.max(m_20184_().m_82553_(), 0.1);
        // The warning sounds once, only for location targets in terminal phase after ejection; for
        // example 48 blocks at speed 2.4 gives 20 ticks, under the 24-tick threshold.
        if (interceptTarget == null
            && f_19804_.m_135370_(FLIGHT_PHASE) == PHASE_TERMINAL
            && !f_19804_.m_135370_(IMPACT_WARNING)
            && launcherEjectionTicks <= 0
            && toTarget.m_82553_() / currentSpeed <= IMPACT_WARNING_TICKS) {
            f_19804_.m_135381_(IMPACT_WARNING, true);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_6263_(
                    null, m_20185_(), m_20186_(), m_20189_(), MissilesMod.IMPACT_WARNING_SOUND.get(),
                    SoundSource.BLOCKS, 4.0F, 1.0F
                );
            }
        }
        // Location targets detonate once the missile is within 1.5 blocks of the aim point.
        if (interceptTarget == null
            && f_19804_.m_135370_(FLIGHT_PHASE) == PHASE_TERMINAL
            && toTarget.m_82556_() <= 2.25) {
            detonate();
            return;
        }

        Vec3 current = m_20184_();
        // With almost no velocity the heading is taken as straight up so normalising never divides
        // by zero.
        Vec3 currentDirection = current.m_82556_() < 1.0e-5
            ? new Vec3(0, 1, 0)
            : current.m_82541_();
        double horizontalDistance = Math.sqrt((toTarget.f_82479_ * toTarget.f_82479_) + (toTarget.f_82481_ * toTarget.f_82481_));
        // Terminal entry follows the flat-target geometry: drop from the cruise line over the
        // horizontal distance left to the target.
        double terminalDistance = Mth.m_14008_(
            64.0 + (cruiseAltitude - target.f_82480_) * 3.25,
            160.0,
            640.0
        );
        int flightPhase = f_19804_.m_135370_(FLIGHT_PHASE);
        boolean protectedEjection = launcherEjectionTicks > 0;
        // The same flag is raised only while ejection protects the missile and lowered again once
        // it ends.
        f_19794_ = protectedEjection;

        double altitudeProgressForPhase = (m_20186_() - launchY) / Math.max(cruiseAltitude - launchY, 1.0);
        // Skips cruise altogether when the missile is already within terminal range horizontally
        // and has climbed at least 94% of the way to its cruise altitude.
        if (!protectedEjection && flightPhase == PHASE_BOOST
            && horizontalDistance <= terminalDistance
            && altitudeProgressForPhase >= 0.94) {
            flightPhase = PHASE_TERMINAL;
            f_19804_.m_135381_(FLIGHT_PHASE, flightPhase);
        }
        // Cruise begins two blocks below the cruise altitude; the checks run in sequence, so one
        // tick can go from boost through cruise to terminal.
        if (flightPhase == PHASE_BOOST && m_20186_() >= cruiseAltitude - 2.0) {
            flightPhase = PHASE_CRUISE;
            f_19804_.m_135381_(FLIGHT_PHASE, flightPhase);
        }
        if (flightPhase == PHASE_CRUISE && horizontalDistance <= terminalDistance) {
            flightPhase = PHASE_TERMINAL;
            f_19804_.m_135381_(FLIGHT_PHASE, flightPhase);
        }

        Vec3 desiredDirection;
        double maxTurnAngle;
        double speed;

        // Ejection speed is roughly half the current speed plus a little, capped at 1.06, so the
        // missile does not accelerate while clearing the launcher.
        if (launcherEjectionTicks > 0) {
            desiredDirection = smoothLauncherEjection
                ? boostDirection(toTarget, horizontalDistance, launchY, cruiseAltitude, m_20186_())
                : launcherEjectionDirection;
            maxTurnAngle = smoothLauncherEjection ? Math.toRadians(1.2) : 0;
            // Ejection speed stays capped while the missile leaves the launcher.
            speed = Math.min(current.m_82553_() / 2.0 + 0.025, 1.06);
            launcherEjectionTicks--;
        } else if (interceptTarget != null) {
            desiredDirection = toTarget.m_82541_();
            maxTurnAngle = Math.toRadians(6.0);
            speed = interceptorSpeed;
        } else if (flightPhase == PHASE_BOOST) {
            double altitudeSpan = Math.max(cruiseAltitude - launchY, 1.0);
            double altitudeProgress =
                Mth.m_14008_((m_20186_() - launchY) / altitudeSpan, 0.0, 1.0);
            desiredDirection =
                boostDirection(
                    toTarget,
                    horizontalDistance,
                    launchY,
                    cruiseAltitude,
                    m_20186_()
                );
            // The turn limit grows from 1.8 degrees at launch height to 3.3 degrees at cruise
            // altitude.
            maxTurnAngle = Math.toRadians(1.8 + altitudeProgress * 1.5);
            // Nuclear variants boost at the maximum speed; the others keep
            // their cruise tempo during the climb.
            speed = missileVariant().isNuclear()
                ? MAX_SPEED
                : missileVariant().cruiseSpeed();
        } else {
            // Terminal phase uses the descent arc; cruise flies toward the target while pulling
            // back to cruise altitude.
            Vec3 cruiseDirection = cruiseDirection(toTarget, horizontalDistance);
            if (flightPhase == PHASE_CRUISE) {
                desiredDirection = cruiseDirection;
                maxTurnAngle = Math.toRadians(2.2);
                speed = missileVariant().cruiseSpeed();
            } else {
                desiredDirection = descentDirection(
                    toTarget, horizontalDistance, cruiseAltitude, m_20186_(),
                    target.f_82480_, terminalDistance
                );
                maxTurnAngle = Math.toRadians(4.5);
                speed = missileVariant().cruiseSpeed();
            }
        }

        int ejectionDuration = smoothLauncherEjection
            ? OFFENSIVE_EJECTION_TICKS
            : LAUNCHER_EJECTION_TICKS;
        // Offensive ejection blends from tick 3 over 23 ticks; defense ejection blends from tick 8
        // over 10 ticks. For defense at flightTicks 13, handoff is 0.5 and smootherStep(0.5) is
        // 0.5, an even mix of launch and guidance directions.
        double handoff = Mth.m_14008_(
            (flightTicks - (smoothLauncherEjection ? 3 : ejectionDuration))
                / (smoothLauncherEjection ? 23.0 : 10.0),
            0.0, 1.0);
        // Missiles never given an ejection direction keep a zero vector and skip this blend
        // entirely.
        if (launcherEjectionDirection.m_82556_() > 1.0e-6 && handoff < 1.0) {
            desiredDirection = launcherEjectionDirection.m_82490_(1.0 - smootherStep(handoff))
                .m_82549_(desiredDirection.m_82490_(smootherStep(handoff)))
                .m_82541_();
        }
        // Limit how far the heading may turn in a single tick.
        Vec3 steeredDirection = steerTowards(
            currentDirection, desiredDirection, maxTurnAngle * FLIGHT_SPEED_MULTIPLIER);
        // Nuclear variants fly at a fixed speed once the boost phase is over.
        if (missileVariant().isNuclear()
            && !protectedEjection
            && flightPhase != PHASE_BOOST) {
            // 1.70 is doubled by the multiplier to 3.4 blocks per tick, then still limited by the
            // per-tick speed change below.
            speed = 1.70;
        }
        // Speed can fall by at most 0.05 per tick and rise by 0.07, or by 0.20 for an interceptor
        // outside ejection; from 1.0 toward a doubled cruise of 2.4, the next speed is 1.07.
        double maxSpeedDelta = interceptTarget != null && !protectedEjection ? 0.10 : 0.035;
        speed = Mth.m_14008_(
            speed * FLIGHT_SPEED_MULTIPLIER,
            current.m_82553_() - 0.05, current.m_82553_() + maxSpeedDelta * FLIGHT_SPEED_MULTIPLIER
        );
        Vec3 motion = steeredDirection.m_82490_(speed);
        m_20256_(motion);
        // After 10 ticks of arming, a pass within 4 blocks of the target during this tick counts
        // as an intercept; a random roll against the target's miss chance decides whether it
        // coasts away instead.
        if (interceptTarget != null
            && flightTicks >= INTERCEPTOR_ARMING_TICKS
            && interceptionDistanceSqr(m_20182_(), motion, interceptTarget.m_20182_(), interceptTarget.m_20184_()) <= 16.0) {
            if (f_19796_.m_188501_() < (interceptTarget.missileVariant().isNuclear()
                ? nuclearMissChance : ordinaryMissChance)) {
                missedInterceptTicks = 12;
                return;
            }
            // The destroyed missile records this network so later damage from missiles of the same
            // network is ignored.
            interceptTarget.interceptionNetworkId = defenseNetworkId;
            interceptTarget.detonate(true);
            m_146870_();
            return;
        }

        updateForcedChunks(motion);

        // With a 96-tick delay, engine packets go out at ticks 96, 116, 136 and so on, and stop
        // once the impact warning is on.
        int engineDelay = f_19804_.m_135370_(ENGINE_DELAY);
        if (!f_19804_.m_135370_(IMPACT_WARNING)
            && flightTicks >= engineDelay
            && (flightTicks - engineDelay) % 20 == 0
            && m_9236_() instanceof ServerLevel serverLevel) {
            ModNetwork.sendMissileEngine(serverLevel, this);
        }

        if (!protectedEjection) {
            // Entity hits are ignored during the first 10 ticks and never count other guided
            // missiles, so salvoes and interceptors do not trigger each other through this test.
            HitResult hit = ProjectileUtil.m_278158_(this,
                entity -> flightTicks > 10 && entity.m_6084_() && entity.m_6087_()
                    && !(entity instanceof GuidedMissileEntity));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_6034_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_);
                detonate();
                return;
            }
        }
        m_6478_(MoverType.SELF, motion);
        updateRotation(motion);
        // Flare packets go out every other tick while the missile flies normally.
        if ((flightTicks & 1) == 0 && m_9236_() instanceof ServerLevel serverLevel) {
            ModNetwork.sendMissileFlare(serverLevel, this, true);
        }

        // Detonates when the move sets either flag checked here after ejection, or when the
        // lifetime cap of 6000 ticks is reached.
        if ((!protectedEjection && (f_19862_ || f_19863_))
            || flightTicks >= MAX_LIFETIME) {
            detonate();
        }
    }

    /**
     * Returns the squared minimum distance between two points moving for one tick, measured on the
     * relative path. Example: relative offset (10,0,0) and relative motion (-20,0,0) give progress
     * 0.5 and distance 0; progress is clamped to 0..1 so only this tick is considered.
     */
    public static double interceptionDistanceSqr(
        Vec3 position, Vec3 motion, Vec3 target, Vec3 targetMotion
    ) {
        Vec3 relative = position.m_82546_(target);
        Vec3 relativeMotion = motion.m_82546_(targetMotion);
        double progress = relativeMotion.m_82556_() < 1.0e-12
            ? 0
            : Mth.m_14008_(
                -relative.m_82526_(relativeMotion) / relativeMotion.m_82556_(),
                0.0,
                1.0
            );
        return relative.m_82549_(relativeMotion.m_82490_(progress)).m_82556_();
    }

    /**
     * The vertical part scales with horizontal distance, so the climb or dive slope is capped at
     * 0.14, about 8 degrees; being 20 blocks low gives 0.9, clamped to 0.14.
     */
    private Vec3 cruiseDirection(Vec3 toTarget, double horizontalDistance) {
        // Head toward the target while correcting back toward the cruise altitude.
        double altitudeCorrection = Mth.m_14008_(
            (cruiseAltitude - m_20186_()) * 0.045,
            -0.14,
            0.14
        );
        return new Vec3(
            toTarget.f_82479_,
            altitudeCorrection * Math.max(horizontalDistance, 1.0),
            toTarget.f_82481_
        ).m_82541_();
    }

    /**
     * Evaluates 6x⁵ − 15x⁴ + 10x³, which maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at
     * both ends.
     */
    private static double smootherStep(double value) {
        return value * value * value * (value * (value * 6.0 - 15.0) + 10.0);
    }

    /**
     * Pitch-over starts once 18% of the climb is done. Example: launch 64, cruise 225, 59% of the
     * way up gives pitchOver 0.5; with 1000 blocks to go rangeLimit is 1, so horizontal is 0.5175
     * against vertical 0.5, roughly 46 degrees up. Short ranges shrink the horizontal part down to
     * 12% of full.
     */
    private static Vec3 boostDirection(
        Vec3 toTarget,
        double horizontalDistance,
        double launchY,
        double cruiseAltitude,
        double y
    ) {
        double span = Math.max(cruiseAltitude - launchY, 1.0);
        double progress = Mth.m_14008_((y - launchY) / span, 0.0, 1.0);
        // Stay nearly vertical early in the climb, then pitch over smoothly
        // toward the target.
        double pitchOver = smootherStep(
            Mth.m_14008_((progress - 0.18) / 0.82, 0.0, 1.0)
        );
        double rangeLimit = Mth.m_14008_(
            horizontalDistance / (span * 4.0), 0.12, 1.0);
        double horizontal = 0.035 + pitchOver * 0.965 * rangeLimit;
        return new Vec3(
            toTarget.f_82479_ / Math.max(horizontalDistance, 1.0) * horizontal,
            Math.max(0.060, 1.0 - pitchOver),
            toTarget.f_82481_ / Math.max(horizontalDistance, 1.0) * horizontal
        ).m_82541_();
    }

    /**
     * The planned altitude follows a quarter sine from target height at distance 0 to cruise
     * altitude at the entry distance, and slope is its derivative per horizontal block. Example: a
     * 161-block drop over 587.25 blocks is level at entry and dives at about 0.43 near the target;
     * the correction term pulls toward the planned height, limited to between −0.40 and +0.20.
     */
    private static Vec3 descentDirection(
        Vec3 toTarget, double distance, double altitude, double y, double targetY,
        double entryDistance
    ) {
        double progress = Mth.m_14008_(distance / entryDistance, 0.0, 1.0);
        double span = Math.max(0.0, altitude - targetY);
        double planned = targetY + span * Math.sin(progress * Math.PI * 0.5);
        double slope = (span / entryDistance) * Math.PI * 0.5 * Math.cos(progress * Math.PI * 0.5);
        double vertical = -slope + Mth.m_14008_((planned - y) * 0.045, -0.40, 0.20);

        // Horizontal components are the unit horizontal direction, so vertical here is a rise per
        // block of ground travelled.
        Vec3 arc = new Vec3(
            toTarget.f_82479_ / Math.max(distance, 1.0),
            vertical,
            toTarget.f_82481_ / Math.max(distance, 1.0)
        ).m_82541_();
        // Blend from the descent arc into a direct line toward the target
        // over the last 128 blocks.
        double approach = smootherStep(
            Mth.m_14008_(1.0 - distance / FORCED_PATH_DISTANCE, 0.0, 1.0)
        );
        Vec3 finalDirection = toTarget.m_82541_();
        return arc.m_82490_(1.0 - approach)
            .m_82549_(finalDirection.m_82490_(approach))
            .m_82541_();
    }

    /**
     * Rotates current toward desired by at most maxAngle around the axis current × desired, using
     * the Rodrigues rotation formula; inputs are expected to be unit vectors.
     */
    private static Vec3 steerTowards(Vec3 current, Vec3 desired, double maxAngle) {
        double dot = Mth.m_14008_(current.m_82526_(desired), -1.0, 1.0);
        double angle = Math.acos(dot);
        if (angle <= maxAngle) return desired;

        Vec3 axis = current.m_82537_(desired);
        // When the two directions are parallel or opposite the cross product vanishes, so a
        // fallback axis from world up or world X is used.
        if (axis.m_82556_() < 1.0e-8) {
            axis = current.m_82537_(Math.abs(current.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0));
        }
        axis = axis.m_82541_();
        double cosine = Math.cos(maxAngle);
        double sine = Math.sin(maxAngle);
        return current.m_82490_(cosine)
            .m_82549_(axis.m_82537_(current).m_82490_(sine))
            .m_82549_(axis.m_82490_(axis.m_82526_(current) * (1.0 - cosine)))
            .m_82541_();
    }

    /**
     * Each tick moves 1/steps of the remaining way to the last server position and turns the same
     * fraction of the angle, so the final step lands exactly; with no pending steps the position
     * is advanced by velocity.
     */
    private void tickClientMotion() {
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        if (clientDirection.m_82556_() < 1.0e-6) {
            clientDirection = rotationDirection(m_146908_(), m_146909_());
        }
        previousClientDirection = clientDirection;
        if (clientLerpSteps > 0) {
            double amount = 1.0 / clientLerpSteps;
            m_6034_(
                Mth.m_14139_(amount, m_20185_(), clientLerpX),
                Mth.m_14139_(amount, m_20186_(), clientLerpY),
                Mth.m_14139_(amount, m_20189_(), clientLerpZ)
            );
            Vec3 desired = rotationDirection(clientLerpYaw, clientLerpPitch);
            double angle = Math.acos(Mth.m_14008_(clientDirection.m_82526_(desired), -1.0, 1.0));
            clientDirection = steerTowards(clientDirection, desired, angle * amount);
            updateRotation(clientDirection);
            clientLerpSteps--;
            return;
        }
        Vec3 motion = m_20184_();
        m_146884_(m_20182_().m_82549_(motion));
    }

    /**
     * Inverse of updateRotation: yaw comes from atan2(x, z) and pitch from atan2(y, horizontal),
     * so sin and cos map them back to a unit vector.
     */
    private static Vec3 rotationDirection(float yaw, float pitch) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        return new Vec3(Math.sin(yawRadians) * horizontal, Math.sin(pitchRadians), Math.cos(yawRadians) * horizontal)
            .m_82541_();
    }

    /**
     * Rotates from the previous tick's heading toward the current one by the partial-tick
     * fraction, clamped to 0..1, for render interpolation between ticks.
     */
    public Vec3 visualDirection(float partialTick) {
        if (clientDirection.m_82556_() < 1.0e-6) {
            return rotationDirection(m_146908_(), m_146909_());
        }
        if (previousClientDirection.m_82556_() < 1.0e-6) return clientDirection;
        double angle = Math.acos(Mth.m_14008_(previousClientDirection.m_82526_(clientDirection), -1.0, 1.0));
        return steerTowards(previousClientDirection, clientDirection,
            angle * Mth.m_14036_(partialTick, 0f, 1f));
    }

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        if (!m_9236_().f_46443_) {
            super.m_6453_(x, y, z, yaw, pitch, steps, teleport);
            return;
        }
        clientLerpX = x;
        clientLerpY = y;
        clientLerpZ = z;
        clientLerpYaw = yaw;
        clientLerpPitch = pitch;
        clientLerpSteps = Math.max(2, steps);
    }

    /**
     * Offensive example: launch at 64 toward target Y 70 gives max(225, 112, 118) = 225.
     * Interceptors use max(launch + 96, target + 80) instead, capped by the build-limit term.
     */
    private double calculateCruiseAltitude(int targetY) {
        if (isDefenseInterceptor()) {
            // Interceptors climb above the target's altitude, capped below the build limit.
            return Math.min(
                m_9236_().m_151558_() - 16,
                Math.max(launchY + MIN_CRUISE_HEIGHT, targetY + 80));
        }
        double minimumCruise = 225.0;
        return Math.max(minimumCruise, Math.max(launchY + 48, targetY + 48));
    }

    /**
     * Previous yaw and pitch are saved before the new values are written, so render interpolation
     * has both ends.
     */
    private void updateRotation(Vec3 motion) {
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        double horizontal = motion.m_165924_();
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0F / (float) Math.PI)));
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * (180.0F / (float) Math.PI)));
    }

    /**
     * Exhaust sits at the tail, half the variant's length times its scale behind the position; the
     * plume tip extends a further 2.5 blocks while boosting and 1.45 otherwise.
     */
    private void spawnPropulsionParticles() {
        if (m_9236_().m_45930_(this, DISTANT_FLARE_DISTANCE) == null) return;
        Vec3 motion = m_20184_();
        if (motion.m_82556_() < 1.0e-5) return;
        Vec3 direction = visualDirection(1.0f);
        Vec3 exhaust = m_20182_().m_82546_(
            direction.m_82490_(missileVariant().halfLength() * missileVariant().scale()));
        // The guidance phase decides whether the dense boost exhaust is shown.
        boolean boosting = f_19804_.m_135370_(FLIGHT_PHASE) == PHASE_BOOST;
        double plumeLength = boosting ? 2.50 : 1.45;
        Vec3 plumeTip = exhaust.m_82546_(direction.m_82490_(plumeLength));

        int phase = f_19804_.m_135370_(FLIGHT_PHASE);
        // No smoke is drawn in terminal phase.
        if (phase == PHASE_TERMINAL) return;
        spawnSmokeTrail(direction, exhaust, plumeTip, boosting);
    }

    private void spawnSmokeTrail(Vec3 direction, Vec3 exhaust, Vec3 plumeTip, boolean boosting) {
        // Boosting missiles emit denser smoke, especially while f_19797_ is under 30; outside
        // boost each tick gives 2 white and 1 orange particle.
        int whiteCount = boosting ? (f_19797_ < 30 ? 7 : 4) : 2;
        int orangeCount = boosting ? (f_19797_ < 30 ? 4 : 2) : 1;
        double reverseSpeed = boosting ? 0.16 : 0.10;
        double whiteSpread = boosting ? 0.16 : 0.09;
        for (int i = 0; i < whiteCount; i++) {
            double px = plumeTip.f_82479_ + f_19796_.m_188583_() * whiteSpread;
            double py = plumeTip.f_82480_ + f_19796_.m_188583_() * whiteSpread;
            double pz = plumeTip.f_82481_ + f_19796_.m_188583_() * whiteSpread;
            m_9236_().m_7106_(MissilesMod.WHITE_MISSILE_SMOKE.get(), px, py, pz,
                -direction.f_82479_ * reverseSpeed + f_19796_.m_188583_() * 0.025,
                -direction.f_82480_ * reverseSpeed + 0.025 + f_19796_.m_188583_() * 0.020,
                -direction.f_82481_ * reverseSpeed + f_19796_.m_188583_() * 0.025);
        }

        Vec3 orangeOrigin = exhaust.m_82546_(direction.m_82490_(boosting ? 0.65 : 0.40));
        for (int i = 0; i < orangeCount; i++) {
            double spread = boosting ? 0.10 : 0.055;
            m_9236_().m_7106_(MissilesMod.ORANGE_MISSILE_SMOKE.get(),
                orangeOrigin.f_82479_ + f_19796_.m_188583_() * spread,
                orangeOrigin.f_82480_ + f_19796_.m_188583_() * spread,
                orangeOrigin.f_82481_ + f_19796_.m_188583_() * spread,
                -direction.f_82479_ * reverseSpeed * 0.75 + f_19796_.m_188583_() * 0.018,
                -direction.f_82480_ * reverseSpeed * 0.75 + 0.018 + f_19796_.m_188583_() * 0.014,
                -direction.f_82481_ * reverseSpeed * 0.75 + f_19796_.m_188583_() * 0.018);
        }
    }

    private void detonate() {
        detonate(false);
    }

    /**
     * The detonating flag makes this run once even if a hit, a collision and damage arrive in one
     * tick; clients never detonate.
     */
    private void detonate(boolean airburst) {
        if (detonating || m_9236_().f_46443_) return;
        detonating = true;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            LOGGER.info("Missile detonated at {}, {}, {} after {} flight ticks",
                Mth.m_14107_(m_20185_()), Mth.m_14107_(m_20186_()), Mth.m_14107_(m_20189_()), flightTicks);
            MissileVariant variant = missileVariant();
            // Nuclear variants always send the full explosion visual, even when destroyed in the
            // air.
            if (airburst && !variant.isNuclear()) {
                ModNetwork.sendAirburstVisual(
                    serverLevel,
                    m_20182_(),
                    f_19796_.m_188505_(),
                    variant.explosionVisualScale()
                );
            } else {
                ModNetwork.sendExplosionVisual(
                    serverLevel,
                    m_20182_(),
                    f_19796_.m_188505_(),
                    variant.explosionVisualScale()
                );
            }
            serverLevel.m_255391_(this, m_20185_(), m_20186_(), m_20189_(),
                variant.explosionPower(), false, Level.ExplosionInteraction.TNT);
        }
        m_146870_();
    }

    /**
     * Damage from a missile of this missile's own defense network, or from one killed by that
     * network, is refused; otherwise the attacker's interception network is inherited.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7640_() instanceof GuidedMissileEntity missile) {
            if (defenseNetworkId != null
                && (defenseNetworkId.equals(missile.defenseNetworkId)
                || defenseNetworkId.equals(missile.interceptionNetworkId))) {
                return false;
            }
            interceptionNetworkId = missile.interceptionNetworkId;
        }
        // Armed interceptors and all other missiles explode on any positive damage, as an airburst
        // once they have flown at least one tick; the method reports true even when nothing
        // detonates.
        if (!m_9236_().f_46443_ && amount > 0
            && (!isDefenseInterceptor() || flightTicks >= INTERCEPTOR_ARMING_TICKS)) {
            detonate(flightTicks > 0);
        }
        return true;
    }

    /**
     * Hits accumulate only when CramTargeting.hostile allows them, and the missile bursts on the
     * hit that reaches its variant's required count.
     */
    public void takeCramHit(UUID firingNetwork) {
        if (!m_9236_().f_46443_ && CramTargeting.hostile(this, firingNetwork)
            && ++cramHits >= missileVariant().cramHitsRequired()) {
            interceptionNetworkId = firingNetwork;
            detonate(true);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Newer saves store the variant's serialized name plus a nested compound under its nbtKey;
        // saves with only an integer variant read the data from the top-level tag.
        MissileVariant variant = tag.m_128425_("MissileType", 8)
            ? MissileVariant.bySerializedName(tag.m_128461_("MissileType"))
            : MissileVariant.byId(tag.m_128451_("Variant"));
        CompoundTag data = tag.m_128425_(variant.nbtKey(), 10)
            ? tag.m_128469_(variant.nbtKey())
            : tag;
        // configureTarget resets launchY, cruise altitude and phase; the lines below then
        // overwrite them with saved values, so the call must stay first.
        configureTarget(
            data.m_128451_("TargetX"), data.m_128451_("TargetY"), data.m_128451_("TargetZ")
        );
        f_19804_.m_135381_(TARGET_SET, data.m_128471_("TargetSet"));
        flightTicks = data.m_128451_("FlightTicks");
        // Capped one short of the required count, so a reload alone can never finish the missile.
        cramHits = Mth.m_14045_(
            data.m_128451_("CramHits"),
            0,
            variant.cramHitsRequired() - 1
        );
        missedInterceptTicks = Mth.m_14045_(data.m_128451_("MissedInterceptTicks"), 0, 12);
        configureInterceptorProfile(
            data.m_128441_("InterceptorSpeed") ? data.m_128459_("InterceptorSpeed") : 3.2,
            data.m_128441_("OrdinaryMissChance") ? data.m_128457_("OrdinaryMissChance") : 0.12f,
            data.m_128441_("NuclearMissChance") ? data.m_128457_("NuclearMissChance") : 0.80f
        );
        f_19804_.m_135381_(FLIGHT_PHASE, Mth.m_14045_(data.m_128451_("FlightPhase"), PHASE_BOOST, PHASE_TERMINAL));
        f_19804_.m_135381_(VARIANT, variant.id());
        interceptTargetUuid = data.m_128403_("InterceptTarget")
            ? data.m_128342_("InterceptTarget") : null;
        defenseNetworkId = data.m_128403_("DefenseNetwork")
            ? data.m_128342_("DefenseNetwork") : null;
        // Interceptors never restore an active impact warning.
        f_19804_.m_135381_(IMPACT_WARNING,
            interceptTargetUuid == null && data.m_128471_("ImpactWarning"));
        // A missing delay is treated as the offensive delay.
        f_19804_.m_135381_(ENGINE_DELAY, data.m_128441_("EngineDelayTicks")
            ? data.m_128451_("EngineDelayTicks") : OFFENSIVE_ENGINE_DELAY_TICKS);
        launchY = data.m_128459_("LaunchY");
        cruiseAltitude = data.m_128459_("CruiseAltitude");
        launcherEjectionTicks = data.m_128451_("LauncherEjectionTicks");
        launcherEjectionDirection = new Vec3(
            data.m_128459_("LauncherEjectionX"),
            data.m_128459_("LauncherEjectionY"),
            data.m_128459_("LauncherEjectionZ")
        );
        smoothLauncherEjection = data.m_128471_("SmoothLauncherEjection");
        if (launcherEjectionTicks > 0 && launcherEjectionDirection.m_82556_() > 1.0e-6) {
            launcherEjectionDirection = launcherEjectionDirection.m_82541_();
        }
        // A missing cruise altitude is recomputed now that the intercept target is known, using
        // the saved target Y.
        if (cruiseAltitude == 0) cruiseAltitude = calculateCruiseAltitude(f_19804_.m_135370_(TARGET_Y));
        // Chunk tickets are not tracked across saves; updateForcedChunks acquires them again on
        // the next even tick.
        forcedChunks.clear();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        MissileVariant variant = missileVariant();
        CompoundTag data = new CompoundTag();
        data.m_128405_("TargetX", f_19804_.m_135370_(TARGET_X));
        data.m_128405_("TargetY", f_19804_.m_135370_(TARGET_Y));
        data.m_128405_("TargetZ", f_19804_.m_135370_(TARGET_Z));
        data.m_128379_("TargetSet", f_19804_.m_135370_(TARGET_SET));
        data.m_128405_("FlightTicks", flightTicks);
        data.m_128405_("CramHits", cramHits);
        data.m_128405_("MissedInterceptTicks", missedInterceptTicks);
        data.m_128347_("InterceptorSpeed", interceptorSpeed);
        data.m_128350_("OrdinaryMissChance", ordinaryMissChance);
        data.m_128350_("NuclearMissChance", nuclearMissChance);
        data.m_128405_("FlightPhase", f_19804_.m_135370_(FLIGHT_PHASE));
        if (interceptTargetUuid != null) data.m_128362_("InterceptTarget", interceptTargetUuid);
        if (defenseNetworkId != null) data.m_128362_("DefenseNetwork", defenseNetworkId);
        data.m_128379_("ImpactWarning", f_19804_.m_135370_(IMPACT_WARNING));
        data.m_128405_("EngineDelayTicks", f_19804_.m_135370_(ENGINE_DELAY));
        data.m_128347_("LaunchY", launchY);
        data.m_128347_("CruiseAltitude", cruiseAltitude);
        data.m_128405_("LauncherEjectionTicks", launcherEjectionTicks);
        data.m_128347_("LauncherEjectionX", launcherEjectionDirection.f_82479_);
        data.m_128347_("LauncherEjectionY", launcherEjectionDirection.f_82480_);
        data.m_128347_("LauncherEjectionZ", launcherEjectionDirection.f_82481_);
        data.m_128379_("SmoothLauncherEjection", smoothLauncherEjection);
        // Saves the variant's serialized name, which bySerializedName reads back on load, with all
        // other data nested under the variant key.
        tag.m_128359_("MissileType", variant.m_7912_());
        tag.m_128365_(variant.nbtKey(), data);
    }

    /**
     * Every even tick this samples the path every 8 blocks up to 128 ahead, 17 points, and forces
     * each chunk hit. Each chunk on the path gets its expiry pushed to 40 ticks from now; chunks
     * whose expiry has passed are unforced and dropped.
     */
    private void updateForcedChunks(Vec3 motion) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        if ((flightTicks & 1) != 0) return;
        Set<Long> desired = new HashSet<>();
        Vec3 direction = motion.m_82556_() < 1.0e-6
            ? new Vec3(0, 1, 0)
            : motion.m_82541_();
        double distance = 0;
        while (distance <= FORCED_PATH_DISTANCE) {
            Vec3 sample = m_20182_().m_82549_(direction.m_82490_(distance));
            desired.add(new ChunkPos(BlockPos.m_274446_(sample)).m_45588_());
            distance += FORCED_PATH_SAMPLE_DISTANCE;
        }

        for (long chunkKey : desired) {
            if (!forcedChunks.containsKey(chunkKey)) {
                boolean forced = ForgeChunkManager.forceChunk(
                    serverLevel, "missiles", this,
                    ChunkPos.m_45592_(chunkKey), ChunkPos.m_45602_(chunkKey), true, true
                );
                // A failed ticket is logged and not recorded, so it is tried again on the next
                // pass.
                if (!forced) {
                    LOGGER.warn("Could not acquire missile chunk ticket for {}, {}",
                        ChunkPos.m_45592_(chunkKey), ChunkPos.m_45602_(chunkKey));
                    continue;
                }
            }
            forcedChunks.put(chunkKey, flightTicks + FORCED_CHUNK_GRACE_TICKS);
        }

        Iterator<Map.Entry<Long, Integer>> iterator = forcedChunks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Integer> entry = iterator.next();
            if (entry.getValue() < flightTicks) {
                long chunkKey = entry.getKey();
                ForgeChunkManager.forceChunk(
                    serverLevel, "missiles", this,
                    ChunkPos.m_45592_(chunkKey), ChunkPos.m_45602_(chunkKey), false, true
                );
                iterator.remove();
            }
        }
    }

    private void releaseForcedChunks() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        for (long chunkKey : forcedChunks.keySet()) {
            ForgeChunkManager.forceChunk(
                serverLevel, "missiles", this,
                ChunkPos.m_45592_(chunkKey), ChunkPos.m_45602_(chunkKey), false, true
            );
        }
        forcedChunks.clear();
    }

    /**
     * The flare-off packet is sent once per entity, and all chunk tickets are released before the
     * superclass removal runs.
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        if (!flareRemoved && m_9236_() instanceof ServerLevel serverLevel) {
            flareRemoved = true;
            ModNetwork.sendMissileFlare(serverLevel, this, false);
        }
        releaseForcedChunks();
        super.m_142687_(reason);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Interceptor variants give an empty stack; every other variant maps to its own item.
     */
    @Override
    public ItemStack m_142340_() {
        if (missileVariant() == MissileVariant.SAM_VL_MICA
            || missileVariant() == MissileVariant.MK4B_INTERCEPTOR) {
            return ItemStack.f_41583_;
        }
        Item item = switch (missileVariant()) {
            case EXOCET_MM40_B3 -> MissilesMod.EXOCET_MM40_B3_ITEM.get();
            case P800_YAKHONT -> MissilesMod.P800_YAKHONT_ITEM.get();
            case C802 -> MissilesMod.C802_MISSILE_ITEM.get();
            case C705 -> MissilesMod.C705_MISSILE_ITEM.get();
            case SAM_VL_MICA, MK4B_INTERCEPTOR ->
                throw new IllegalStateException("Interceptor missiles are not obtainable");
            case SX2190_NUCLEAR -> MissilesMod.SX2190_MISSILE_ITEM.get();
            case TETRAL_MISTRAL -> MissilesMod.TETRAL_MISTRAL_ITEM.get();
        };
        return new ItemStack(item);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }
}
