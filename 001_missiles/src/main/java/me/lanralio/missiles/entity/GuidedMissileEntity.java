/*
 * Flies a guided missile entity from launch to a fixed block target, or, as an interceptor, toward
 * another missile. The target, flight phase, variant, warning flag and engine delay are kept in
 * synced entity data, so client copies can read them for visuals. The server runs the guidance:
 * launcher ejection first, then a boost climb to a cruise altitude, level cruise, and a terminal
 * dive that blends into a straight line to the target. Each server tick chooses a desired heading,
 * limits the turn with steerTowards, sets the motion and keeps chunk tickets ahead of the missile.
 * It then scans for hits, moves, and detonates on contact, collision or lifetime end. Client
 * copies only interpolate toward buffered server positions and spawn exhaust smoke.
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
     * The target is stored as whole block coordinates; targetPosition adds 0.5 to each axis to aim
     * at the block centre. TARGET_SET stays false until configureTarget runs, and a server tick
     * that finds it false removes the missile.
     */
    private static final EntityDataAccessor<Integer> TARGET_X =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_Y =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_Z =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> TARGET_SET =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> FLIGHT_PHASE =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IMPACT_WARNING =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ENGINE_DELAY =
            SynchedEntityData.m_135353_(GuidedMissileEntity.class, EntityDataSerializers.f_135028_);

    /**
     * 20 * 300 = 6000 flight ticks; the tick loop detonates the missile once flightTicks reaches
     * this.
     */
    private static final int MAX_LIFETIME = 20 * 300;
    private static final double MAX_SPEED = 1.45;
    private static final double MIN_CRUISE_HEIGHT = 96.0D;
    /**
     * Bounds for terminalDistance, the horizontal range at which cruise switches to the dive; the
     * raw value is 1.5 times the height of the cruise altitude above the target.
     */
    private static final double TERMINAL_DISTANCE_MIN = 96.0D;
    private static final double TERMINAL_DISTANCE_MAX = 220.0D;
    /**
     * Chunk tickets are taken along the heading from 0 to 128 blocks in 8-block steps, giving 17
     * sample points.
     */
    private static final double FORCED_PATH_DISTANCE = 128.0D;
    private static final double FORCED_PATH_SAMPLE_DISTANCE = 8.0D;
    private static final int FORCED_CHUNK_GRACE_TICKS = 40;
    private static final int LAUNCHER_EJECTION_TICKS = 16;
    private static final int OFFENSIVE_EJECTION_TICKS = 32;
    private static final int INTERCEPTOR_ARMING_TICKS = 20;
    /**
     * Compared against remaining distance divided by current speed, an estimate of the ticks left
     * before impact.
     */
    private static final double IMPACT_WARNING_TICKS = 24.0D;
    private static final int DEFENSE_ENGINE_DELAY_TICKS = 24 * 4;
    private static final int OFFENSIVE_ENGINE_DELAY_TICKS = 24 * 4;
    public static final double DISTANT_FLARE_DISTANCE = 72.0D;
    private static final int PHASE_BOOST = 0;
    private static final int PHASE_CRUISE = 1;
    private static final int PHASE_TERMINAL = 2;

    /**
     * Counted only on the server, once per tick after the TARGET_SET check; arming, engine
     * packets, chunk ticket expiry and lifetime all read it.
     */
    private int flightTicks;
    private boolean detonating;
    private double launchY;
    private double cruiseAltitude;
    /**
     * Counts down once per server tick during ejection; while positive, guidance follows the
     * ejection rules, and hit scanning and collision detonation are off.
     */
    private int launcherEjectionTicks;
    private Vec3 launcherEjectionDirection = Vec3.f_82478_;
    private boolean smoothLauncherEjection;
    /**
     * Written by the position-update override when running on the client, and used up one step per
     * call by tickClientMotion.
     */
    private int clientLerpSteps;
    private double clientLerpX;
    private double clientLerpY;
    private double clientLerpZ;
    private float clientLerpYaw;
    private float clientLerpPitch;
    /**
     * Maps a packed chunk position to the flightTicks value after which its ticket is released.
     */
    private final Map<Long, Integer> forcedChunks = new HashMap<>();
    /**
     * A non-null value is what marks this missile as an interceptor; see isDefenseInterceptor.
     */
    private UUID interceptTargetUuid;
    private UUID defenseNetworkId;

    public GuidedMissileEntity(EntityType<? extends GuidedMissileEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
    }

    /**
     * Also resets the phase to boost and records launchY from the current height, so call it after
     * the missile is placed at its launch point. Otherwise the cruise altitude is worked out from
     * the wrong height.
     */
    public void configureTarget(int x, int y, int z) {
        this.f_19804_.m_135381_(TARGET_X, x);
        this.f_19804_.m_135381_(TARGET_Y, y);
        this.f_19804_.m_135381_(TARGET_Z, z);
        this.f_19804_.m_135381_(TARGET_SET, true);
        this.f_19804_.m_135381_(FLIGHT_PHASE, PHASE_BOOST);
        this.launchY = this.m_20186_();
        this.cruiseAltitude = calculateCruiseAltitude(y);
    }

    public void configureVariant(MissileVariant variant) {
        this.f_19804_.m_135381_(VARIANT, variant.id());
    }

    public MissileVariant missileVariant() {
        return MissileVariant.byId(this.f_19804_.m_135370_(VARIANT));
    }

    /**
     * Sets the variant and intercept UUID, then points the target at the floored current position
     * of the other missile. The tick loop replaces that target each tick with a predicted
     * intercept point.
     */
    public void configureInterceptor(GuidedMissileEntity target) {
        configureVariant(MissileVariant.SAM_VL_MICA);
        this.interceptTargetUuid = target.m_20148_();
        configureTarget(Mth.m_14107_(target.m_20185_()), Mth.m_14107_(target.m_20186_()), Mth.m_14107_(target.m_20189_()));
    }

    public boolean isDefenseInterceptor() {
        return this.interceptTargetUuid != null;
    }

    public void configureDefenseNetwork(UUID defenseNetworkId) {
        this.defenseNetworkId = defenseNetworkId;
    }

    public UUID defenseNetworkId() {
        return this.defenseNetworkId;
    }

    public boolean isImpactWarningActive() {
        return this.f_19804_.m_135370_(IMPACT_WARNING);
    }

    public int engineStartDelayTicks() {
        return this.f_19804_.m_135370_(ENGINE_DELAY);
    }

    public boolean hasTarget() {
        return this.f_19804_.m_135370_(TARGET_SET);
    }

    public Vec3 targetPosition() {
        return new Vec3(
                this.f_19804_.m_135370_(TARGET_X) + 0.5D,
                this.f_19804_.m_135370_(TARGET_Y) + 0.5D,
                this.f_19804_.m_135370_(TARGET_Z) + 0.5D
        );
    }

    /**
     * updateRotation saves the old yaw and pitch into f_19859_ and f_19860_; copying the new
     * values over them afterwards makes the previous and current rotation equal at spawn.
     */
    public void initializeMotion(Vec3 velocity) {
        this.m_20256_(velocity);
        updateRotation(velocity);
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    /**
     * Defensive ejection runs for 16 ticks on a fixed heading (turn limit 0) and sets the engine
     * delay. The starting speed is 0.34 along the normalised direction.
     */
    public void initializeLauncherEjection(Vec3 direction) {
        this.launcherEjectionDirection = direction.m_82541_();
        this.launcherEjectionTicks = LAUNCHER_EJECTION_TICKS;
        this.smoothLauncherEjection = false;
        this.f_19804_.m_135381_(ENGINE_DELAY, DEFENSE_ENGINE_DELAY_TICKS);
        initializeMotion(this.launcherEjectionDirection.m_82490_(0.34D));
    }

    /**
     * Offensive ejection lasts 32 ticks and sets smoothLauncherEjection, so the heading blends
     * from the launch direction into a climb toward the target.
     */
    public void initializeOffensiveLauncherEjection(Vec3 direction) {
        this.launcherEjectionDirection = direction.m_82541_();
        this.launcherEjectionTicks = OFFENSIVE_EJECTION_TICKS;
        this.smoothLauncherEjection = true;
        this.f_19804_.m_135381_(ENGINE_DELAY, OFFENSIVE_ENGINE_DELAY_TICKS);
        initializeMotion(this.launcherEjectionDirection.m_82490_(0.34D));
    }

    @Override
    protected void m_8097_() {
        // Defaults for new entities: no target, boost phase, EXOCET_MM40_B3 variant, no warning
        // and the defense engine delay.
        this.f_19804_.m_135372_(TARGET_X, 0);
        this.f_19804_.m_135372_(TARGET_Y, 0);
        this.f_19804_.m_135372_(TARGET_Z, 0);
        this.f_19804_.m_135372_(TARGET_SET, false);
        this.f_19804_.m_135372_(FLIGHT_PHASE, PHASE_BOOST);
        this.f_19804_.m_135372_(VARIANT, MissileVariant.EXOCET_MM40_B3.id());
        this.f_19804_.m_135372_(IMPACT_WARNING, false);
        this.f_19804_.m_135372_(ENGINE_DELAY, DEFENSE_ENGINE_DELAY_TICKS);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies never run guidance; they only advance the buffered interpolation and draw
        // smoke, then return.
        if (this.m_9236_().f_46443_) {
            tickClientMotion();
            spawnPropulsionParticles();
            return;
        }

        // A missile without a configured target is removed at once instead of flying.
        if (!this.f_19804_.m_135370_(TARGET_SET)) {
            this.m_146870_();
            return;
        }

        this.flightTicks++;
        GuidedMissileEntity interceptTarget = null;
        Vec3 target = targetPosition();
        // The intercept target is looked up by UUID each tick. If it is missing, not alive, this
        // missile itself, another interceptor or a SAM_VL_MICA variant, the interceptor calls
        // m_146870_ and stops.
        if (this.interceptTargetUuid != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            if (!(serverLevel.m_8791_(this.interceptTargetUuid) instanceof GuidedMissileEntity missile) || !missile.m_6084_()
                    || missile == this || missile.isDefenseInterceptor() || missile.missileVariant() == MissileVariant.SAM_VL_MICA) {
                this.m_146870_();
                return;
            }
            interceptTarget = missile;
            double distance = this.m_20182_().m_82554_(missile.m_20182_());
            // Lead time is distance divided by 2.1, the interceptor speed (1.45 + 0.65), capped at
            // 18 ticks. At 21 blocks it aims 10 ticks of the target's velocity ahead; at 40 blocks
            // the cap applies.
            double leadTicks = Mth.m_14008_(distance / 2.1D, 0.0D, 18.0D);
            target = missile.m_20182_().m_82549_(missile.m_20184_().m_82490_(leadTicks));
            // The predicted point is written back into the synced target, so targetPosition and
            // saved data follow the moving aim.
            this.f_19804_.m_135381_(TARGET_X, Mth.m_14107_(target.f_82479_));
            this.f_19804_.m_135381_(TARGET_Y, Mth.m_14107_(target.f_82480_));
            this.f_19804_.m_135381_(TARGET_Z, Mth.m_14107_(target.f_82481_));
        }
        Vec3 toTarget = target.m_82546_(this.m_20182_());
        // Speed is floored at 0.1 so the time-to-impact division below never divides by zero.
        double currentSpeed = Math.max(this.m_20184_().m_82553_(), 0.1D);
        // The warning fires once, for non-interceptors past ejection. Example: 30 blocks away at
        // 1.45 per tick gives about 20.7 ticks, which is within 24, so the flag is set and the
        // sound plays.
        if (interceptTarget == null && !this.f_19804_.m_135370_(IMPACT_WARNING)
                && this.launcherEjectionTicks <= 0
                && toTarget.m_82553_() / currentSpeed <= IMPACT_WARNING_TICKS) {
            this.f_19804_.m_135381_(IMPACT_WARNING, true);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        MissilesMod.IMPACT_WARNING_SOUND.get(), SoundSource.BLOCKS, 4.0F, 1.0F);
            }
        }
        // After 20 flight ticks, an interceptor within 4 blocks (squared distance 16) detonates
        // its target and removes itself without exploding.
        if (interceptTarget != null && this.flightTicks >= INTERCEPTOR_ARMING_TICKS
                && toTarget.m_82556_() <= 16.0D) {
            interceptTarget.detonate();
            this.m_146870_();
            return;
        }
        // 2.25 is a squared distance, so an ordinary missile detonates within 1.5 blocks of the
        // target centre.
        if (interceptTarget == null && toTarget.m_82556_() <= 2.25D) {
            detonate();
            return;
        }

        Vec3 current = this.m_20184_();
        // A near-zero velocity has no usable direction, so straight up is taken as the current
        // heading.
        Vec3 currentDirection = current.m_82556_() < 1.0E-5D ? new Vec3(0.0D, 1.0D, 0.0D) : current.m_82541_();
        double horizontalDistance = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        // Example: cruise altitude 160 and target y 70.5 give (89.5 * 1.5) = 134.25, inside the
        // 96–220 bounds, so the dive begins 134.25 blocks out horizontally.
        double terminalDistance = Mth.m_14008_((cruiseAltitude - target.f_82480_) * 1.5D, TERMINAL_DISTANCE_MIN, TERMINAL_DISTANCE_MAX);
        int flightPhase = this.f_19804_.m_135370_(FLIGHT_PHASE);
        boolean protectedEjection = this.launcherEjectionTicks > 0;
        // f_19794_ follows the ejection state, so it is set only while launcherEjectionTicks is
        // still positive.
        this.f_19794_ = protectedEjection;

        // Phases only move forward. Boost becomes cruise within 2 blocks of cruise altitude, and
        // cruise becomes terminal within terminalDistance; both can happen in the same tick. The
        // checks still run during ejection.
        if (flightPhase == PHASE_BOOST && this.m_20186_() >= cruiseAltitude - 2.0D) {
            flightPhase = PHASE_CRUISE;
            this.f_19804_.m_135381_(FLIGHT_PHASE, flightPhase);
        }
        if (flightPhase == PHASE_CRUISE && horizontalDistance <= terminalDistance) {
            flightPhase = PHASE_TERMINAL;
            this.f_19804_.m_135381_(FLIGHT_PHASE, flightPhase);
        }

        Vec3 desiredDirection;
        double maxTurnAngle;
        double speed;
        if (this.launcherEjectionTicks > 0) {
            int ejectionDuration = this.smoothLauncherEjection ? OFFENSIVE_EJECTION_TICKS : LAUNCHER_EJECTION_TICKS;
            // Progress runs from 0 on the first ejection tick toward 1. With 16 ticks it goes 0,
            // 1/16, … 15/16 and never reaches 1 inside the ejection.
            double ejectionProgress = 1.0D - this.launcherEjectionTicks / (double) ejectionDuration;
            if (this.smoothLauncherEjection) {
                double horizontalLength = Math.max(horizontalDistance, 1.0D);
                Vec3 climbDirection = new Vec3(
                        toTarget.f_82479_ / horizontalLength * 0.4D,
                        0.92D,
                        toTarget.f_82481_ / horizontalLength * 0.4D
                ).m_82541_();
                double blend = smootherStep(ejectionProgress);
                desiredDirection = this.launcherEjectionDirection.m_82490_(1.0D - blend)
                        .m_82549_(climbDirection.m_82490_(blend))
                        .m_82541_();
                maxTurnAngle = Math.toRadians(4.0D);
            } else {
                desiredDirection = this.launcherEjectionDirection;
                maxTurnAngle = 0.0D;
            }
            // Ejection speed rises from 0.34 toward 1.06 along the same smooth curve.
            speed = 0.34D + smootherStep(ejectionProgress) * 0.72D;
            this.launcherEjectionTicks--;
        } else if (interceptTarget != null) {
            desiredDirection = toTarget.m_82541_();
            maxTurnAngle = Math.toRadians(6.0D);
            speed = MAX_SPEED + 0.65D;
        } else if (flightPhase == PHASE_BOOST) {
            double horizontalLength = Math.max(horizontalDistance, 1.0D);
            double altitudeSpan = Math.max(this.cruiseAltitude - this.launchY, 1.0D);
            double altitudeProgress = Mth.m_14008_((this.m_20186_() - this.launchY) / altitudeSpan, 0.0D, 1.0D);
            double pitchOver = smootherStep(Mth.m_14008_((altitudeProgress - 0.12D) / 0.88D, 0.0D, 1.0D));
            // Short shots keep a steeper climb. Example: 200 blocks horizontal with a 96-block
            // climb gives 200/384 ≈ 0.52, so the horizontal thrust tops out near 0.05 + 0.95 *
            // 0.52 ≈ 0.54.
            double rangePitchLimit = Mth.m_14008_(horizontalDistance / (altitudeSpan * 4.0D), 0.16D, 1.0D);
            double horizontalThrust = 0.05D + pitchOver * 0.95D * rangePitchLimit;
            double verticalThrust = Math.max(0.06D, 1.0D - pitchOver);
            desiredDirection = new Vec3(
                    toTarget.f_82479_ / horizontalLength * horizontalThrust,
                    verticalThrust,
                    toTarget.f_82481_ / horizontalLength * horizontalThrust
            ).m_82541_();
            maxTurnAngle = Math.toRadians(1.8D + altitudeProgress * 1.5D);
            // Boost speed grows from 0.28 at launch height to 1.38 at cruise altitude, and the
            // turn limit grows from 1.8° to 3.3°.
            speed = 0.28D + smootherStep(altitudeProgress) * 1.1D;
        } else {
            Vec3 cruiseDirection = cruiseDirection(toTarget, horizontalDistance);
            if (flightPhase == PHASE_CRUISE) {
                desiredDirection = cruiseDirection;
                maxTurnAngle = Math.toRadians(2.2D);
                speed = MAX_SPEED;
            } else {
                // The dive blend is 0 at the terminal boundary and reaches 1 once the missile has
                // closed 85% of terminalDistance. Example: terminalDistance 134.25 and 100 blocks
                // left gives 34.25/114.1 ≈ 0.30, smoothed to about 0.16, for a turn limit of about
                // 2.57°.
                double diveProgress = smootherStep(Mth.m_14008_((terminalDistance - horizontalDistance) / (terminalDistance * 0.85D), 0.0D, 1.0D));
                desiredDirection = cruiseDirection.m_82490_(1.0D - diveProgress)
                        .m_82549_(toTarget.m_82541_().m_82490_(diveProgress))
                        .m_82541_();
                maxTurnAngle = Math.toRadians(2.2D + diveProgress * 2.3D);
                speed = MAX_SPEED;
            }
        }

        // Whatever the phase, the heading turns by at most maxTurnAngle per tick, and speed is
        // applied to the steered unit vector.
        Vec3 steeredDirection = steerTowards(currentDirection, desiredDirection, maxTurnAngle);
        Vec3 motion = steeredDirection.m_82490_(speed);

        this.m_20256_(motion);
        // Chunk tickets are refreshed before the hit scan and move, so the chunks ahead are
        // requested before the missile enters them.
        updateForcedChunks(motion);
        int engineDelay = this.f_19804_.m_135370_(ENGINE_DELAY);
        // Engine packets are sent at flightTicks equal to the delay, then every 20 ticks after it
        // (96, 116, 136… with the default delay), and stop once the impact warning is set.
        if (!this.f_19804_.m_135370_(IMPACT_WARNING) && this.flightTicks >= engineDelay
                && (this.flightTicks - engineDelay) % 20 == 0
                && this.m_9236_() instanceof ServerLevel engineLevel) {
            ModNetwork.sendMissileEngine(engineLevel, this);
        }
        if (!protectedEjection) {
            // Entities are ignored for the first 10 flight ticks, and other GuidedMissileEntity
            // instances are always ignored. Missile-to-missile kills go only through the
            // interceptor proximity check.
            HitResult hit = ProjectileUtil.m_278158_(
                    this,
                    entity -> flightTicks > 10 && entity.m_6084_() && entity.m_6087_() && !(entity instanceof GuidedMissileEntity)
            );
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // The missile is moved to the hit point before exploding, so the blast is centred
                // where contact happened.
                this.m_6034_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_);
                detonate();
                return;
            }
        }

        // Movement comes after the hit scan; the flags checked below reflect this move.
        this.m_6478_(MoverType.SELF, motion);
        updateRotation(motion);
        // A flare packet is sent on every even flight tick; removal sends the matching closing
        // packet.
        if ((this.flightTicks & 1) == 0 && this.m_9236_() instanceof ServerLevel flareLevel) {
            ModNetwork.sendMissileFlare(flareLevel, this, true);
        }
        // Collision flags are ignored during ejection, so a missile leaving its launcher does not
        // explode on the launcher itself.
        if ((!protectedEjection && (this.f_19862_ || this.f_19863_)) || flightTicks >= MAX_LIFETIME) {
            detonate();
        }
    }

    /**
     * Heads horizontally toward the target, with a vertical slope that nudges the missile back to
     * cruise altitude. The correction is 0.045 per block of altitude error, clamped to ±0.14. At
     * 10 blocks low, 0.45 clamps to 0.14, which is multiplied by the horizontal distance so the
     * slope stays near 0.14 however far the target is.
     */
    private Vec3 cruiseDirection(Vec3 toTarget, double horizontalDistance) {
        double altitudeCorrection = Mth.m_14008_((cruiseAltitude - this.m_20186_()) * 0.045D, -0.14D, 0.14D);
        return new Vec3(
                toTarget.f_82479_,
                altitudeCorrection * Math.max(horizontalDistance, 1.0D),
                toTarget.f_82481_
        ).m_82541_();
    }

    /**
     * Maps 0→0, 0.5→0.5 and 1→1 with a flat start and end; callers clamp t to 0–1 before calling,
     * except for ejection progress, which is already within that range.
     */
    private static double smootherStep(double t) {
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    // Rotates current toward desired by at most maxAngle radians.
    private static Vec3 steerTowards(Vec3 current, Vec3 desired, double maxAngle) {
        // The dot product is clamped because rounding can push it slightly outside [-1, 1], where
        // acos returns NaN.
        double dot = Mth.m_14008_(current.m_82526_(desired), -1.0D, 1.0D);
        double angle = Math.acos(dot);
        if (angle <= maxAngle) {
            return desired;
        }

        Vec3 axis = current.m_82537_(desired);
        // A zero cross product here means the headings are opposite. A fallback axis perpendicular
        // to current is taken, using world up unless current is nearly vertical.
        if (axis.m_82556_() < 1.0E-8D) {
            axis = current.m_82537_(Math.abs(current.f_82480_) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D));
        }
        axis = axis.m_82541_();
        double cosine = Math.cos(maxAngle);
        double sine = Math.sin(maxAngle);
        // Rotates current about the unit axis by exactly maxAngle using the standard axis–angle
        // rotation formula, then renormalises to remove drift.
        return current.m_82490_(cosine)
                .m_82549_(axis.m_82537_(current).m_82490_(sine))
                .m_82549_(axis.m_82490_(axis.m_82526_(current) * (1.0D - cosine)))
                .m_82541_();
    }

    /**
     * Copying yaw and pitch into f_19859_ and f_19860_ first keeps the previous rotation in step,
     * whether this tick interpolates or dead-reckons.
     */
    private void tickClientMotion() {
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        if (this.clientLerpSteps > 0) {
            // Each step closes 1/steps of the remaining gap. With 3 steps that is 1/3, then 1/2,
            // then 1, which lands exactly on the buffered server position.
            double amount = 1.0D / this.clientLerpSteps;
            this.m_6034_(
                    Mth.m_14139_(amount, this.m_20185_(), this.clientLerpX),
                    Mth.m_14139_(amount, this.m_20186_(), this.clientLerpY),
                    Mth.m_14139_(amount, this.m_20189_(), this.clientLerpZ)
            );
            this.m_146922_(Mth.m_14189_((float) amount, this.m_146908_(), this.clientLerpYaw));
            this.m_146926_(Mth.m_14189_((float) amount, this.m_146909_(), this.clientLerpPitch));
            this.clientLerpSteps--;
            return;
        }

        // With no buffered update left, the client keeps moving along its last velocity, so the
        // missile does not stall between server updates.
        Vec3 motion = this.m_20184_();
        this.m_146884_(this.m_20182_().m_82549_(motion));
        if (motion.m_82556_() > 1.0E-5D) {
            updateRotation(motion);
        }
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (!this.m_9236_().f_46443_) {
            super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
            return;
        }
        // Buffer the server position; tickClientMotion() interpolates toward it.
        this.clientLerpX = x;
        this.clientLerpY = y;
        this.clientLerpZ = z;
        this.clientLerpYaw = yRot;
        this.clientLerpPitch = xRot;
        // At least 2 steps, so each buffered update is spread over two or more client calls.
        this.clientLerpSteps = Math.max(2, steps);
    }

    /**
     * Cruise altitude is the higher of launch height + 96 and target y + 80, capped 16 below
     * m_151558_. Example: launch 64 and target 70 give max(160, 150) = 160, unless that cap is
     * lower.
     */
    private double calculateCruiseAltitude(int targetY) {
        double requested = Math.max(launchY + MIN_CRUISE_HEIGHT, targetY + 80.0D);
        return Math.min(this.m_9236_().m_151558_() - 16.0D, requested);
    }

    /**
     * The yaw comes from the horizontal x/z components and the pitch from y against the horizontal
     * length. 57.2957763671875 is 180/π in float precision, so both angles end up in degrees.
     */
    private void updateRotation(Vec3 motion) {
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        double horizontal = motion.m_165924_();
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.2957763671875D));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875D));
    }

    private void spawnPropulsionParticles() {
        // No smoke is spawned unless m_45930_ finds an entity within DISTANT_FLARE_DISTANCE (72
        // blocks) of the missile.
        if (this.m_9236_().m_45930_(this, DISTANT_FLARE_DISTANCE) == null) {
            return;
        }
        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() < 1.0E-5D) {
            return;
        }
        // The exhaust sits 0.95 blocks behind the centre along the flight direction, and the plume
        // tip is 2.5 blocks further back in boost or 1.45 otherwise.
        Vec3 direction = motion.m_82541_();
        Vec3 exhaust = this.m_20182_().m_82546_(direction.m_82490_(0.95D));
        boolean boosting = this.f_19804_.m_135370_(FLIGHT_PHASE) == PHASE_BOOST;
        double plumeLength = boosting ? 2.5D : 1.45D;
        Vec3 plumeTip = exhaust.m_82546_(direction.m_82490_(plumeLength));
        int phase = this.f_19804_.m_135370_(FLIGHT_PHASE);

        // The terminal phase spawns no trail.
        if (phase != PHASE_TERMINAL) {
            spawnSmokeTrail(direction, exhaust, plumeTip, boosting);
        }
    }

    private void spawnSmokeTrail(Vec3 direction, Vec3 exhaust, Vec3 plumeTip, boolean boosting) {
        // Boosting uses 7 white and 4 orange particles while f_19797_ is under 30, then 4 and 2;
        // cruise uses 2 and 1.
        int whiteCount = boosting ? (this.f_19797_ < 30 ? 7 : 4) : 2;
        int orangeCount = boosting ? (this.f_19797_ < 30 ? 4 : 2) : 1;
        double reverseSpeed = boosting ? 0.16D : 0.10D;
        double whiteSpread = boosting ? 0.16D : 0.09D;

        for (int i = 0; i < whiteCount; i++) {
            double px = plumeTip.f_82479_ + this.f_19796_.m_188583_() * whiteSpread;
            double py = plumeTip.f_82480_ + this.f_19796_.m_188583_() * whiteSpread;
            double pz = plumeTip.f_82481_ + this.f_19796_.m_188583_() * whiteSpread;
            // Smoke velocity points opposite the flight direction, with a small upward bias and
            // random jitter.
            this.m_9236_().m_7106_(MissilesMod.WHITE_MISSILE_SMOKE.get(), px, py, pz,
                    -direction.f_82479_ * reverseSpeed + this.f_19796_.m_188583_() * 0.025D,
                    -direction.f_82480_ * reverseSpeed + 0.025D + this.f_19796_.m_188583_() * 0.02D,
                    -direction.f_82481_ * reverseSpeed + this.f_19796_.m_188583_() * 0.025D);
        }

        Vec3 orangeOrigin = exhaust.m_82546_(direction.m_82490_(boosting ? 0.65D : 0.4D));
        for (int i = 0; i < orangeCount; i++) {
            double spread = boosting ? 0.10D : 0.055D;
            this.m_9236_().m_7106_(MissilesMod.ORANGE_MISSILE_SMOKE.get(),
                    orangeOrigin.f_82479_ + this.f_19796_.m_188583_() * spread,
                    orangeOrigin.f_82480_ + this.f_19796_.m_188583_() * spread,
                    orangeOrigin.f_82481_ + this.f_19796_.m_188583_() * spread,
                    -direction.f_82479_ * reverseSpeed * 0.75D + this.f_19796_.m_188583_() * 0.018D,
                    -direction.f_82480_ * reverseSpeed * 0.75D + 0.018D + this.f_19796_.m_188583_() * 0.014D,
                    -direction.f_82481_ * reverseSpeed * 0.75D + this.f_19796_.m_188583_() * 0.018D);
        }
    }

    /**
     * Explodes on the server with the variant's explosion power and visual scale, then calls
     * m_146870_.
     */
    private void detonate() {
        // The detonating flag makes a second call do nothing. Client calls return without setting
        // it or removing the entity.
        if (this.detonating || this.m_9236_().f_46443_) {
            return;
        }
        this.detonating = true;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            LOGGER.info(
                    "Missile detonated at {}, {}, {} after {} flight ticks",
                    Mth.m_14107_(this.m_20185_()),
                    Mth.m_14107_(this.m_20186_()),
                    Mth.m_14107_(this.m_20189_()),
                    this.flightTicks
            );
            MissileVariant variant = missileVariant();
            ModNetwork.sendExplosionVisual(serverLevel, this.m_20182_(), this.f_19796_.m_188505_(), variant.explosionVisualScale());
            serverLevel.m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), variant.explosionPower(), false, Level.ExplosionInteraction.TNT);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any positive amount of damage on the server detonates the missile. An interceptor is
        // immune until it reaches 20 flight ticks.
        if (!this.m_9236_().f_46443_ && amount > 0.0F && (!isDefenseInterceptor() || this.flightTicks >= INTERCEPTOR_ARMING_TICKS)) {
            detonate();
        }
        // Returns true even when the damage was ignored.
        return true;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The variant comes from the MissileType name when that entry has the checked tag type;
        // otherwise it comes from the integer Variant entry.
        MissileVariant variant = tag.m_128425_("MissileType", 8)
                ? MissileVariant.bySerializedName(tag.m_128461_("MissileType"))
                : MissileVariant.byId(tag.m_128451_("Variant"));
        // Fields are read from a compound stored under the variant's nbtKey if one exists, and
        // otherwise from the top-level tag.
        CompoundTag data = tag.m_128425_(variant.nbtKey(), 10) ? tag.m_128469_(variant.nbtKey()) : tag;
        // configureTarget sets TARGET_SET, the phase, launchY and cruiseAltitude; the lines below
        // then overwrite those with the saved values.
        configureTarget(data.m_128451_("TargetX"), data.m_128451_("TargetY"), data.m_128451_("TargetZ"));
        this.f_19804_.m_135381_(TARGET_SET, data.m_128471_("TargetSet"));
        this.flightTicks = data.m_128451_("FlightTicks");
        this.f_19804_.m_135381_(FLIGHT_PHASE, Mth.m_14045_(data.m_128451_("FlightPhase"), PHASE_BOOST, PHASE_TERMINAL));
        this.f_19804_.m_135381_(VARIANT, variant.id());
        this.interceptTargetUuid = data.m_128403_("InterceptTarget") ? data.m_128342_("InterceptTarget") : null;
        this.defenseNetworkId = data.m_128403_("DefenseNetwork") ? data.m_128342_("DefenseNetwork") : null;
        // The warning flag is restored only for non-interceptors, matching the tick loop, which
        // never sets it for interceptors.
        this.f_19804_.m_135381_(IMPACT_WARNING, this.interceptTargetUuid == null && data.m_128471_("ImpactWarning"));
        // Data without EngineDelayTicks falls back to the defense delay.
        this.f_19804_.m_135381_(ENGINE_DELAY, data.m_128441_("EngineDelayTicks") ? data.m_128451_("EngineDelayTicks") : DEFENSE_ENGINE_DELAY_TICKS);
        this.launchY = data.m_128459_("LaunchY");
        this.cruiseAltitude = data.m_128459_("CruiseAltitude");
        this.launcherEjectionTicks = data.m_128451_("LauncherEjectionTicks");
        this.launcherEjectionDirection = new Vec3(
                data.m_128459_("LauncherEjectionX"),
                data.m_128459_("LauncherEjectionY"),
                data.m_128459_("LauncherEjectionZ")
        );
        this.smoothLauncherEjection = data.m_128471_("SmoothLauncherEjection");
        // The saved direction is renormalised only while ejection is still running and the vector
        // is not near zero.
        if (this.launcherEjectionTicks > 0 && this.launcherEjectionDirection.m_82556_() > 1.0E-6D) {
            this.launcherEjectionDirection = this.launcherEjectionDirection.m_82541_();
        }
        // A cruise altitude of 0 is treated as absent and recomputed from the target y and the
        // loaded launchY.
        if (this.cruiseAltitude == 0.0D) {
            this.cruiseAltitude = calculateCruiseAltitude(this.f_19804_.m_135370_(TARGET_Y));
        }
        // The map starts empty after loading, so the next even tick requests tickets again for
        // every sampled chunk.
        this.forcedChunks.clear();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // All per-missile fields go into one compound under the variant's nbtKey, and MissileType
        // records the variant name beside it. This is the layout the loader looks for first.
        MissileVariant variant = missileVariant();
        CompoundTag data = new CompoundTag();
        data.m_128405_("TargetX", this.f_19804_.m_135370_(TARGET_X));
        data.m_128405_("TargetY", this.f_19804_.m_135370_(TARGET_Y));
        data.m_128405_("TargetZ", this.f_19804_.m_135370_(TARGET_Z));
        data.m_128379_("TargetSet", this.f_19804_.m_135370_(TARGET_SET));
        data.m_128405_("FlightTicks", this.flightTicks);
        data.m_128405_("FlightPhase", this.f_19804_.m_135370_(FLIGHT_PHASE));
        if (this.interceptTargetUuid != null) {
            data.m_128362_("InterceptTarget", this.interceptTargetUuid);
        }
        if (this.defenseNetworkId != null) {
            data.m_128362_("DefenseNetwork", this.defenseNetworkId);
        }
        data.m_128379_("ImpactWarning", this.f_19804_.m_135370_(IMPACT_WARNING));
        data.m_128405_("EngineDelayTicks", this.f_19804_.m_135370_(ENGINE_DELAY));
        data.m_128347_("LaunchY", this.launchY);
        data.m_128347_("CruiseAltitude", this.cruiseAltitude);
        data.m_128405_("LauncherEjectionTicks", this.launcherEjectionTicks);
        data.m_128347_("LauncherEjectionX", this.launcherEjectionDirection.f_82479_);
        data.m_128347_("LauncherEjectionY", this.launcherEjectionDirection.f_82480_);
        data.m_128347_("LauncherEjectionZ", this.launcherEjectionDirection.f_82481_);
        data.m_128379_("SmoothLauncherEjection", this.smoothLauncherEjection);
        tag.m_128359_("MissileType", variant.m_7912_());
        tag.m_128365_(variant.nbtKey(), data);
    }

    // Keeps the chunks along the flight path loaded; tickets expire after a grace period.
    private void updateForcedChunks(Vec3 motion) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Tickets are updated only on even flight ticks.
        if ((this.flightTicks & 1) != 0) {
            return;
        }

        Set<Long> desired = new HashSet<>();
        Vec3 direction = motion.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 1.0D, 0.0D) : motion.m_82541_();
        // Samples run from the current position along the heading, or straight up when motion is
        // near zero. Neighbouring samples often fall in the same chunk, and the set removes
        // duplicates.
        for (double distance = 0.0D; distance <= FORCED_PATH_DISTANCE; distance += FORCED_PATH_SAMPLE_DISTANCE) {
            Vec3 sample = this.m_20182_().m_82549_(direction.m_82490_(distance));
            desired.add(new ChunkPos(BlockPos.m_274446_(sample)).m_45588_());
        }

        for (long packed : desired) {
            // A ticket is requested only for chunks not already held; chunks already held just get
            // a later expiry.
            if (!this.forcedChunks.containsKey(packed)) {
                boolean forced = ForgeChunkManager.forceChunk(serverLevel, "missiles", this, ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed), true, true);
                // A chunk whose ticket is refused is left out of the map, so the next update asks
                // again.
                if (!forced) {
                    LOGGER.warn("Could not acquire missile chunk ticket for {}, {}", ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed));
                    continue;
                }
            }
            // Each chunk still on the path is kept for 40 more flight ticks.
            this.forcedChunks.put(packed, this.flightTicks + FORCED_CHUNK_GRACE_TICKS);
        }

        Iterator<Map.Entry<Long, Integer>> iterator = this.forcedChunks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Integer> entry = iterator.next();
            // Chunks not refreshed within the grace period lose their ticket and leave the map.
            if (entry.getValue() < this.flightTicks) {
                long packed = entry.getKey();
                ForgeChunkManager.forceChunk(serverLevel, "missiles", this, ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed), false, true);
                iterator.remove();
            }
        }
    }

    /**
     * Drops every ticket this missile still holds and empties the map.
     */
    private void releaseForcedChunks() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (long packed : this.forcedChunks.keySet()) {
            ForgeChunkManager.forceChunk(serverLevel, "missiles", this, ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed), false, true);
        }
        this.forcedChunks.clear();
    }

    /**
     * Ensures the closing flare packet goes out at most once, even if removal runs more than once.
     */
    private boolean flareRemoved;

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.flareRemoved && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.flareRemoved = true;
            ModNetwork.sendMissileFlare(serverLevel, this, false);
        }
        // Chunk tickets are released on every removal, whatever the reason.
        releaseForcedChunks();
        super.m_142687_(reason);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public ItemStack m_142340_() {
        // Maps each variant to its item stack. SAM_VL_MICA maps to ItemStack.f_41583_ rather than
        // to a registered item.
        return switch (missileVariant()) {
            case EXOCET_MM40_B3 -> new ItemStack(MissilesMod.EXOCET_MM40_B3_ITEM.get());
            case P800_YAKHONT -> new ItemStack(MissilesMod.P800_YAKHONT_ITEM.get());
            case C802 -> new ItemStack(MissilesMod.C802_MISSILE_ITEM.get());
            case C705 -> new ItemStack(MissilesMod.C705_MISSILE_ITEM.get());
            case SAM_VL_MICA -> ItemStack.f_41583_;
            case TETRAL_MISTRAL -> new ItemStack(MissilesMod.TETRAL_MISTRAL_ITEM.get());
        };
    }

    @Override
    public boolean m_6087_() {
        return true;
    }
}
