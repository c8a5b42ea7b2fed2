/*
 * Controls a multi-block launcher that shoots down incoming guided missiles. Each server tick it
 * rebuilds its part blocks once per footprint version, expires old engagements and, while busy,
 * signals its defense network. When idle and loaded, it looks for missiles whose remaining route
 * passes within 128 blocks, reserves one through the network coordinator, swings toward it and
 * fires an interceptor once 16 ticks have passed and the inhibit check is clear. The two
 * engagement maps, the aim angles and the missile count persist through save/load, and the same
 * tag is sent to clients to drive the interpolated rendered angles.
 */
package me.lanralio.missiles.block.entity;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.DefenseLauncherBlock;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class DefenseLauncherBlockEntity extends BlockEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Length of the swing animation, and also the window in which the aim keeps following the
     * target; after it the aim stays fixed until firing at AIM_TICKS.
     */
    private static final int ROTATION_TICKS = 12;
    private static final int AIM_TICKS = 16;
    /**
     * Default pitch used on fresh entities and when old saves reset the aim; it lies inside the 12
     * to 45 degree clamp.
     */
    private static final float RESTING_PITCH_DEGREES = 18.0F;
    /**
     * Half-size of the search box: it grows the block's box by 256 in every direction.
     */
    private static final double INTERCEPTION_RANGE = 256.0D;
    /**
     * Compared against squared distances, so the real threshold is 128 * 128 = 16384.
     */
    private static final double PROTECTED_RADIUS = 128.0D;
    /**
     * Only used to seed lastDefenseLaunchTime; the scan cooldown in serverTick uses its own
     * 34-tick literal.
     */
    private static final int LAUNCH_INTERVAL_TICKS = 50;
    private static final float MIN_LAUNCH_PITCH_DEGREES = 12.0F;
    private static final float MAX_LAUNCH_PITCH_DEGREES = 45.0F;
    /**
     * An engagement is kept for 20 ticks after both missiles were last seen alive, then released.
     */
    private static final int ENGAGEMENT_GRACE_TICKS = 20;
    /**
     * Compared with footprintVersion to run the part migration once, and saved as
     * LauncherModelVersion so that loading an older tag resets the aim state.
     */
    private static final int FOOTPRINT_VERSION = 3;
    /**
     * Model-space pivots relative to the block's base; mountedMissilePosition rotates slots about
     * them, and public getters expose them.
     */
    private static final Vec3 YAW_PIVOT = new Vec3(0.0D, 0.20225D, 0.0D);
    private static final Vec3 PITCH_PIVOT = new Vec3(0.0D, 1.85126D, -0.00067D);
    /**
     * 21 slot offsets in rows of 3, 4, 3, 4, 3, 4, all at z 1.47. Capacity is the array length,
     * and firing uses slot loadedMissiles - 1, so the highest index leaves first.
     */
    private static final Vec3[] MOUNTED_SLOTS = {
            new Vec3(-0.230D, 2.46D, 1.47D), new Vec3(0.000D, 2.46D, 1.47D), new Vec3(0.230D, 2.46D, 1.47D),
            new Vec3(-0.345D, 2.25D, 1.47D), new Vec3(-0.115D, 2.25D, 1.47D), new Vec3(0.115D, 2.25D, 1.47D),
            new Vec3(0.345D, 2.25D, 1.47D), new Vec3(-0.230D, 2.04D, 1.47D), new Vec3(0.000D, 2.04D, 1.47D),
            new Vec3(0.230D, 2.04D, 1.47D), new Vec3(-0.345D, 1.83D, 1.47D), new Vec3(-0.115D, 1.83D, 1.47D),
            new Vec3(0.115D, 1.83D, 1.47D), new Vec3(0.345D, 1.83D, 1.47D), new Vec3(-0.230D, 1.62D, 1.47D),
            new Vec3(0.000D, 1.62D, 1.47D), new Vec3(0.230D, 1.62D, 1.47D), new Vec3(-0.345D, 1.41D, 1.47D),
            new Vec3(-0.115D, 1.41D, 1.47D), new Vec3(0.115D, 1.41D, 1.47D), new Vec3(0.345D, 1.41D, 1.47D),
    };
    private static final int MISSILE_CAPACITY = MOUNTED_SLOTS.length;

    /**
     * Block coordinates of the acquired missile, floored; beginLaunch aims at their block centre
     * before tracking takes over.
     */
    private int targetX;
    private int targetY;
    private int targetZ;
    /**
     * True from beginLaunch until launch() or cancelLaunch(); it switches serverTick between
     * tracking and scanning and makes the rendered angles interpolate.
     */
    private boolean launching;
    private long animationStartTime;
    /**
     * Pose captured at the start of a swing, so a new swing continues from where the launcher
     * currently points.
     */
    private float startYawDegrees;
    private float startPitchOffsetDegrees;
    private float targetYawDegrees;
    private float targetPitchOffsetDegrees = RESTING_PITCH_DEGREES;
    private float launchPitchDegrees = RESTING_PITCH_DEGREES;
    private UUID interceptTargetUuid;
    /**
     * Starts at -50 so the first scan passes the 34-tick cooldown at once: 0 - (-50) = 50 >= 34.
     */
    private long lastDefenseLaunchTime = -LAUNCH_INTERVAL_TICKS;
    private int loadedMissiles = MISSILE_CAPACITY;
    /**
     * Maps each engaged target UUID to the UUID of the interceptor fired at it;
     * engagementExpirations uses the same keys, and entries are added and removed in pairs.
     */
    private final Map<UUID, UUID> activeEngagements = new HashMap<>();
    private final Map<UUID, Long> engagementExpirations = new HashMap<>();
    /**
     * Null means the launcher works alone: no reservations, no tracked targets shared from a
     * network, and no coordinator release or refresh.
     */
    private UUID networkId;
    /**
     * Defaults to 0, so a new or legacy launcher migrates its footprint on its first server tick.
     */
    private int footprintVersion;

    public DefenseLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.DEFENSE_LAUNCHER_BLOCK_ENTITY.get(), pos, state);
    }

    public UUID networkId() {
        return this.networkId;
    }

    /**
     * On a change away from a non-null network, every engaged target is released in the old
     * network before the id is replaced. Setting the same id releases nothing.
     */
    public void setNetworkId(UUID networkId) {
        if (this.f_58857_ instanceof ServerLevel serverLevel && this.networkId != null && !this.networkId.equals(networkId)) {
            for (UUID targetId : this.activeEngagements.keySet()) {
                DefenseNetworkCoordinator.release(serverLevel, this.networkId, targetId, this.f_58858_);
            }
        }
        this.networkId = networkId;
        this.setChangedAndSync();
        LOGGER.info("Defense launcher at {} joined defense network {}", this.f_58858_, networkId);
    }

    private void setTarget(int x, int y, int z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.setChangedAndSync();
    }

    /**
     * The current rendered pose must be read before updateAimAngles, because the target yaw is
     * computed relative to startYawDegrees.
     */
    private void beginLaunch() {
        if (this.f_58857_ == null) {
            return;
        }

        this.startYawDegrees = this.renderedYaw(0.0F);
        this.startPitchOffsetDegrees = this.renderedPitchOffset(0.0F);
        this.updateAimAngles(this.targetX + 0.5D, this.targetY + 0.5D, this.targetZ + 0.5D);
        this.animationStartTime = this.f_58857_.m_46467_();
        this.launching = true;
        this.setChangedAndSync();
        LOGGER.info("Defense launcher at {} aiming toward {}, {}, {}", this.f_58858_, this.targetX, this.targetY, this.targetZ);
    }

    /**
     * Does nothing unless the level is a ServerLevel. Order matters: the footprint and engagement
     * cleanup run first, then tracking or firing of a pending launch, then the idle scan.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DefenseLauncherBlockEntity launcher) {
        if (level instanceof ServerLevel serverLevel) {
            launcher.migrateFootprint(serverLevel);
            launcher.cleanupEngagements(serverLevel);
            // Keeps the network's threat signal alive for as long as this launcher is aiming or
            // has interceptors in flight.
            if (launcher.launching || !launcher.activeEngagements.isEmpty()) {
                DefenseNetworkCoordinator.signalThreatGroup(serverLevel, launcher.networkId, launcher.f_58858_, level.m_46467_());
            }
        }

        if (launcher.launching && level instanceof ServerLevel serverLevel) {
            long elapsed = level.m_46467_() - launcher.animationStartTime;
            // Aim angles follow the missile only during the first 12 ticks. A full client sync is
            // sent on even elapsed ticks only; odd ticks just mark the entity dirty. If the target
            // is gone, the launch is cancelled and the tick ends.
            if (!launcher.trackInterceptTarget(serverLevel, elapsed < ROTATION_TICKS, (elapsed & 1L) == 0L)) {
                return;
            }
            // While inhibited the launcher stays in the launching state and keeps checking the
            // target each tick, firing as soon as the check clears.
            if (elapsed >= AIM_TICKS && !launcher.isRedstoneInhibited()) {
                launcher.launch();
                return;
            }
        }

        // Scan every other tick once the post-launch cooldown has passed
        if (!launcher.launching && level instanceof ServerLevel serverLevel
                && launcher.loadedMissiles > 0
                && (level.m_46467_() & 1L) == 0L
                && level.m_46467_() - launcher.lastDefenseLaunchTime >= 34L) {
            launcher.acquireIncomingMissile(serverLevel);
        }
    }

    /**
     * Returns false, after cancelling, when the UUID does not resolve to a live
     * GuidedMissileEntity.
     */
    private boolean trackInterceptTarget(ServerLevel serverLevel, boolean updateAngles, boolean sync) {
        Entity entity = this.interceptTargetUuid == null ? null : serverLevel.m_8791_(this.interceptTargetUuid);
        if (entity instanceof GuidedMissileEntity missile && missile.m_6084_()) {
            if (updateAngles) {
                this.updateAimAngles(missile.m_20185_(), missile.m_20186_(), missile.m_20189_());
            }
            if (sync) {
                this.setChangedAndSync();
            } else {
                this.m_6596_();
            }
            return true;
        }
        this.cancelLaunch(serverLevel);
        return false;
    }

    /**
     * Gives the reservation back to the network before clearing local state, so another launcher
     * can take the target.
     */
    private void cancelLaunch(ServerLevel serverLevel) {
        if (this.networkId != null && this.interceptTargetUuid != null) {
            DefenseNetworkCoordinator.release(serverLevel, this.networkId, this.interceptTargetUuid, this.f_58858_);
        }
        this.launching = false;
        this.interceptTargetUuid = null;
        this.setChangedAndSync();
    }

    /**
     * Applies the same level query to the controller position and to every part offset; one
     * positive result is enough to hold fire.
     */
    private boolean isRedstoneInhibited() {
        if (this.f_58857_ == null) {
            return false;
        }
        if (this.f_58857_.m_276867_(this.f_58858_)) {
            return true;
        }
        for (BlockPos offset : DefenseLauncherBlock.partOffsets()) {
            if (this.f_58857_.m_276867_(this.f_58858_.m_121955_(offset))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Angles are measured from the pitch pivot height above the block. Yaw is atan2(dx, dz) in
     * degrees, so 0 points toward +Z, which matches the sin/cos order in launch().
     */
    private void updateAimAngles(double x, double y, double z) {
        Vec3 pivot = Vec3.m_82512_(this.f_58858_).m_82520_(0.0D, PITCH_PIVOT.f_82480_, 0.0D);
        double dx = x - pivot.f_82479_;
        double dy = y - pivot.f_82480_;
        double dz = z - pivot.f_82481_;
        // A floor of 0.0001 avoids a zero horizontal distance when the target is straight above.
        double horizontal = Math.max(Math.sqrt(dx * dx + dz * dz), 0.0001D);
        float desiredYaw = (float) (Mth.m_14136_(dx, dz) * 57.2957763671875D);
        // Pitch is clamped to 12..45: a target 100 up and 100 out gives exactly 45, while 10 up
        // and 300 out gives about 1.9, raised to 12.
        this.launchPitchDegrees = Mth.m_14036_((float) (Mth.m_14136_(dy, horizontal) * 57.2957763671875D), MIN_LAUNCH_PITCH_DEGREES, MAX_LAUNCH_PITCH_DEGREES);
        // The yaw difference is wrapped so the swing takes the short way: start 170 and desired
        // -170 gives a difference of -340, wrapped to 20, so the target is 190 rather than -170.
        this.targetYawDegrees = this.startYawDegrees + Mth.m_14177_(desiredYaw - this.startYawDegrees);
        this.targetPitchOffsetDegrees = this.launchPitchDegrees;
    }

    /**
     * Part blocks owned by this controller inside the 7x5 area but outside the 3x3 core are
     * removed. The current offsets are then placed again, and the version is stored so this runs
     * once.
     */
    private void migrateFootprint(ServerLevel serverLevel) {
        if (this.footprintVersion >= FOOTPRINT_VERSION) {
            return;
        }
        // Remove parts this launcher owns outside the current 3x3 core, then rebuild the footprint
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                if (Math.abs(x) <= 1 && Math.abs(z) <= 1) {
                    continue;
                }
                BlockPos partPos = this.f_58858_.m_7918_(x, 0, z);
                if (serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                        && serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part
                        && part.controllerPos().equals(this.f_58858_)) {
                    serverLevel.m_7471_(partPos, false);
                }
            }
        }
        this.ensureFootprint(serverLevel, DefenseLauncherBlock.partOffsets());
        this.footprintVersion = FOOTPRINT_VERSION;
        this.m_6596_();
    }

    /**
     * Parts already owned by this controller are skipped. Elsewhere a part is placed only when the
     * existing state passes the check, with update flags 3, and is then pointed at this
     * controller; failing positions stay without a part.
     */
    private void ensureFootprint(ServerLevel serverLevel, Iterable<BlockPos> offsets) {
        for (BlockPos offset : offsets) {
            BlockPos partPos = this.f_58858_.m_121955_(offset);
            if (serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                    && serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part
                    && part.controllerPos().equals(this.f_58858_)) {
                continue;
            }
            if (serverLevel.m_8055_(partPos).m_247087_()) {
                serverLevel.m_7731_(partPos, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
                if (serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part) {
                    part.setController(this.f_58858_);
                }
            }
        }
    }

    /**
     * When both missiles are alive, the expiry moves to now + 20. An entry is removed once the
     * time reaches its expiry; a missing expiry defaults to now + 20 and so never removes on this
     * tick. Example: the interceptor dies after a refresh at tick 999, so the expiry is 1019 and
     * removal happens at tick 1019. Kept entries refresh their network claim, and removed ones
     * release it.
     */
    private void cleanupEngagements(ServerLevel serverLevel) {
        this.activeEngagements.entrySet().removeIf(entry -> {
            Entity target = serverLevel.m_8791_(entry.getKey());
            Entity interceptor = serverLevel.m_8791_(entry.getValue());
            boolean targetAlive = target instanceof GuidedMissileEntity && target.m_6084_();
            boolean interceptorAlive = interceptor instanceof GuidedMissileEntity && interceptor.m_6084_();
            if (targetAlive && interceptorAlive) {
                this.engagementExpirations.put(entry.getKey(), serverLevel.m_46467_() + ENGAGEMENT_GRACE_TICKS);
            }
            boolean remove = serverLevel.m_46467_() >= this.engagementExpirations.getOrDefault(entry.getKey(), serverLevel.m_46467_() + ENGAGEMENT_GRACE_TICKS);
            if (remove && this.networkId != null) {
                DefenseNetworkCoordinator.release(serverLevel, this.networkId, entry.getKey(), this.f_58858_);
            } else if (!remove && this.networkId != null) {
                DefenseNetworkCoordinator.refresh(serverLevel, this.networkId, entry.getKey(), this.f_58858_, serverLevel.m_46467_());
            }
            if (remove) {
                this.engagementExpirations.remove(entry.getKey());
            }
            return remove;
        });
    }

    /**
     * Local threats come from the search box. Targets tracked by the network are added even when
     * outside the box, provided they pass isThreat. The LinkedHashMap removes duplicates by UUID.
     */
    private void acquireIncomingMissile(ServerLevel serverLevel) {
        Vec3 center = Vec3.m_82512_(this.f_58858_);
        AABB search = new AABB(this.f_58858_).m_82400_(INTERCEPTION_RANGE);
        Map<UUID, GuidedMissileEntity> discovered = new LinkedHashMap<>();
        for (GuidedMissileEntity missile : serverLevel.m_6443_(GuidedMissileEntity.class, search, candidate -> this.isThreat(candidate, center))) {
            discovered.put(missile.m_20148_(), missile);
        }
        if (this.networkId != null) {
            for (UUID targetId : DefenseNetworkCoordinator.trackedTargets(serverLevel, this.networkId, serverLevel.m_46467_())) {
                Entity entity = serverLevel.m_8791_(targetId);
                if (entity instanceof GuidedMissileEntity missile && this.isThreat(missile, center)) {
                    discovered.put(missile.m_20148_(), missile);
                }
            }
        }
        // Engage the threat closest to its own target first
        List<GuidedMissileEntity> candidates = discovered.values().stream()
                .sorted(Comparator.comparingDouble(missile -> missile.m_20182_().m_82557_(missile.targetPosition())))
                .toList();
        GuidedMissileEntity incoming = null;
        // Without a network the first candidate is taken; with one, candidates that another
        // launcher has already reserved are skipped.
        for (GuidedMissileEntity candidate : candidates) {
            if (this.networkId == null || DefenseNetworkCoordinator.tryReserve(serverLevel, this.networkId, candidate.m_20148_(), this.f_58858_, serverLevel.m_46467_())) {
                incoming = candidate;
                break;
            }
        }
        if (incoming == null) {
            return;
        }
        // The detection sound plays only when the coordinator reports true for the group signal.
        if (DefenseNetworkCoordinator.signalThreatGroup(serverLevel, this.networkId, this.f_58858_, serverLevel.m_46467_())) {
            serverLevel.m_5594_(null, this.f_58858_, MissilesMod.MISSILE_DETECT_SOUND.get(), SoundSource.BLOCKS, 5.0F, 1.0F);
        }
        this.interceptTargetUuid = incoming.m_20148_();
        this.setTarget(Mth.m_14107_(incoming.m_20185_()), Mth.m_14107_(incoming.m_20186_()), Mth.m_14107_(incoming.m_20189_()));
        this.beginLaunch();
        LOGGER.info("Defense launcher at {} acquired incoming missile {}", this.f_58858_, incoming.m_20148_());
    }

    /**
     * Rejected: dead missiles, missiles without a target, interceptors, the SAM_VL_MICA variant,
     * missiles from this launcher's own network and targets already engaged here.
     */
    private boolean isThreat(GuidedMissileEntity missile, Vec3 center) {
        if (!missile.m_6084_()
                || !missile.hasTarget()
                || missile.isDefenseInterceptor()
                || missile.missileVariant() == MissileVariant.SAM_VL_MICA
                || this.networkId != null && this.networkId.equals(missile.defenseNetworkId())
                || this.activeEngagements.containsKey(missile.m_20148_())) {
            return false;
        }
        // Closest point of the missile's remaining route to this launcher
        Vec3 routeStart = missile.m_20182_();
        Vec3 route = missile.targetPosition().m_82546_(routeStart);
        // Projects the launcher onto the segment from the missile to its target, with t clamped to
        // 0..1. Example: start (0,100,0), target (200,100,0), centre (100,0,50): t = 20000 / 40000
        // = 0.5, closest point (100,100,0), squared distance 12500, which is within 16384, so it
        // counts as a threat.
        double progress = route.m_82556_() < 0.000001D
                ? 0.0D
                : Mth.m_14008_(center.m_82546_(routeStart).m_82526_(route) / route.m_82556_(), 0.0D, 1.0D);
        Vec3 closestApproach = routeStart.m_82549_(route.m_82490_(progress));
        return closestApproach.m_82557_(center) <= PROTECTED_RADIUS * PROTECTED_RADIUS;
    }

    private void launch() {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        // The target is checked again at fire time, since it may have died or changed during the
        // aim delay.
        Entity resolvedTarget = this.interceptTargetUuid == null ? null : serverLevel.m_8791_(this.interceptTargetUuid);
        if (!(resolvedTarget instanceof GuidedMissileEntity guidedTarget)
                || !guidedTarget.m_6084_()
                || guidedTarget.isDefenseInterceptor()
                || guidedTarget.missileVariant() == MissileVariant.SAM_VL_MICA) {
            this.cancelLaunch(serverLevel);
            return;
        }

        // Degrees to radians. At yaw 0 and pitch 45 the direction is (0, 0.707, 0.707).
        float yaw = this.targetYawDegrees * 0.017453292F;
        float pitch = this.launchPitchDegrees * 0.017453292F;
        float horizontal = Mth.m_14089_(pitch);
        Vec3 direction = new Vec3(Mth.m_14031_(yaw) * horizontal, Mth.m_14031_(pitch), Mth.m_14089_(yaw) * horizontal).m_82541_();
        // Spawns at the topmost loaded slot, rotated by the current pitch and yaw, then nudged
        // 0.25 blocks forward along the launch direction.
        Vec3 spawn = this.mountedMissilePosition(this.loadedMissiles - 1, yaw, this.targetPitchOffsetDegrees * 0.017453292F)
                .m_82549_(direction.m_82490_(0.25D));
        GuidedMissileEntity missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), serverLevel);
        missile.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        missile.configureInterceptor(guidedTarget);
        missile.initializeLauncherEjection(direction);
        // The engagement, coordinator confirmation, ammo decrement and effects happen only if the
        // level accepts the entity.
        if (serverLevel.m_7967_(missile)) {
            this.activeEngagements.put(guidedTarget.m_20148_(), missile.m_20148_());
            this.engagementExpirations.put(guidedTarget.m_20148_(), serverLevel.m_46467_() + ENGAGEMENT_GRACE_TICKS);
            if (this.networkId != null) {
                DefenseNetworkCoordinator.confirm(serverLevel, this.networkId, guidedTarget.m_20148_(), this.f_58858_, serverLevel.m_46467_());
            }
            this.loadedMissiles--;
            serverLevel.m_5594_(null, this.f_58858_, MissilesMod.LAUNCH_SOUND.get(), SoundSource.BLOCKS, 7.0F, 1.0F);
            serverLevel.m_8767_(MissilesMod.WHITE_MISSILE_SMOKE.get(), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 60, 0.7D, 0.7D, 0.7D, 0.14D);
            serverLevel.m_8767_(MissilesMod.ORANGE_MISSILE_SMOKE.get(), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 30, 0.42D, 0.42D, 0.42D, 0.10D);
            LOGGER.info("Defense launcher at {} fired interceptor at {} with {}/{} missiles remaining",
                    this.f_58858_, guidedTarget.m_20148_(), this.loadedMissiles, MISSILE_CAPACITY);
        }
        // Runs whether or not the spawn succeeded, so the 34-tick scan cooldown starts from this
        // tick in both cases.
        this.launching = false;
        this.lastDefenseLaunchTime = this.f_58857_.m_46467_();
        this.interceptTargetUuid = null;
        this.setChangedAndSync();
    }

    /**
     * Smoothstep over the 12 rotation ticks plus the partial tick. At 3 ticks, progress 0.25 gives
     * 0.0625 * 2.5 = 0.15625 of the turn; at 6 ticks it is exactly half.
     */
    public float renderedYaw(float partialTick) {
        if (!this.launching || this.f_58857_ == null) {
            return this.targetYawDegrees;
        }

        float progress = Mth.m_14036_((this.f_58857_.m_46467_() - this.animationStartTime + partialTick) / ROTATION_TICKS, 0.0F, 1.0F);
        float smooth = progress * progress * (3.0F - 2.0F * progress);
        return Mth.m_14179_(smooth, this.startYawDegrees, this.targetYawDegrees);
    }

    public float renderedPitchOffset(float partialTick) {
        if (!this.launching || this.f_58857_ == null) {
            return this.targetPitchOffsetDegrees;
        }

        float progress = Mth.m_14036_((this.f_58857_.m_46467_() - this.animationStartTime + partialTick) / ROTATION_TICKS, 0.0F, 1.0F);
        float smooth = progress * progress * (3.0F - 2.0F * progress);
        return Mth.m_14179_(smooth, this.startPitchOffsetDegrees, this.targetPitchOffsetDegrees);
    }

    /**
     * Widened by 12 horizontally and 6 vertically, then stretched 8 more upward, so the tall
     * rotated model is not culled.
     */
    public AABB getRenderBoundingBox() {
        return new AABB(this.f_58858_).m_82377_(12.0D, 6.0D, 12.0D).m_82363_(0.0D, 8.0D, 0.0D);
    }

    /**
     * Marks the entity dirty and posts a block update with the unchanged state and flags 3, so
     * clients receive a fresh update packet.
     */
    private void setChangedAndSync() {
        this.m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    /**
     * The written model version is always the current FOOTPRINT_VERSION. An engagement with no
     * recorded expiry falls back to animationStartTime + 20.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("TargetX", this.targetX);
        tag.m_128405_("TargetY", this.targetY);
        tag.m_128405_("TargetZ", this.targetZ);
        tag.m_128379_("Launching", this.launching);
        tag.m_128356_("AnimationStartTime", this.animationStartTime);
        tag.m_128350_("StartYaw", this.startYawDegrees);
        tag.m_128350_("StartPitch", this.startPitchOffsetDegrees);
        tag.m_128350_("TargetYaw", this.targetYawDegrees);
        tag.m_128350_("TargetPitch", this.targetPitchOffsetDegrees);
        tag.m_128350_("LaunchPitch", this.launchPitchDegrees);
        tag.m_128405_("LauncherModelVersion", FOOTPRINT_VERSION);
        tag.m_128405_("FootprintVersion", this.footprintVersion);
        tag.m_128356_("LastDefenseLaunchTime", this.lastDefenseLaunchTime);
        tag.m_128405_("LoadedMissiles", this.loadedMissiles);
        tag.m_128405_("MissileCapacity", MISSILE_CAPACITY);
        ListTag engagements = new ListTag();
        for (Map.Entry<UUID, UUID> entry : this.activeEngagements.entrySet()) {
            CompoundTag engagement = new CompoundTag();
            engagement.m_128362_("Target", entry.getKey());
            engagement.m_128362_("Interceptor", entry.getValue());
            engagement.m_128356_("ExpiresAt", this.engagementExpirations.getOrDefault(entry.getKey(), this.animationStartTime + ENGAGEMENT_GRACE_TICKS));
            engagements.add(engagement);
        }
        tag.m_128365_("ActiveEngagements", engagements);
        if (this.networkId != null) {
            tag.m_128362_("DefenseNetwork", this.networkId);
        }
        if (this.interceptTargetUuid != null) {
            tag.m_128362_("InterceptTarget", this.interceptTargetUuid);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        int launcherModelVersion = tag.m_128451_("LauncherModelVersion");
        this.targetX = tag.m_128451_("TargetX");
        this.targetY = tag.m_128451_("TargetY");
        this.targetZ = tag.m_128451_("TargetZ");
        this.launching = tag.m_128471_("Launching");
        this.animationStartTime = tag.m_128454_("AnimationStartTime");
        this.startYawDegrees = tag.m_128457_("StartYaw");
        this.startPitchOffsetDegrees = tag.m_128457_("StartPitch");
        this.targetYawDegrees = tag.m_128457_("TargetYaw");
        // A tag without LauncherModelVersion stores TargetPitch as an offset from the resting
        // pitch, so 18 is added before clamping to 12..45.
        this.targetPitchOffsetDegrees = Mth.m_14036_(tag.m_128441_("LauncherModelVersion") ? tag.m_128457_("TargetPitch") : tag.m_128457_("TargetPitch") + RESTING_PITCH_DEGREES, MIN_LAUNCH_PITCH_DEGREES, MAX_LAUNCH_PITCH_DEGREES);
        this.launchPitchDegrees = Mth.m_14036_(tag.m_128441_("LaunchPitch") ? tag.m_128457_("LaunchPitch") : RESTING_PITCH_DEGREES, MIN_LAUNCH_PITCH_DEGREES, MAX_LAUNCH_PITCH_DEGREES);
        // Missing FootprintVersion falls back to 1 when the FootprintMigrated flag is set, else 0,
        // so older launchers migrate again.
        this.footprintVersion = tag.m_128441_("FootprintVersion") ? tag.m_128451_("FootprintVersion") : tag.m_128471_("FootprintMigrated") ? 1 : 0;
        this.lastDefenseLaunchTime = tag.m_128454_("LastDefenseLaunchTime");
        // Older saves without a stored capacity held 4 missiles; a full old launcher is refilled to the new capacity
        int storedCapacity = tag.m_128441_("MissileCapacity") ? tag.m_128451_("MissileCapacity") : tag.m_128441_("LoadedMissiles") ? 4 : MISSILE_CAPACITY;
        // Example: an old tag with LoadedMissiles 4 and no capacity gives storedCapacity 4;
        // because 4 >= 4 it refills to 21. LoadedMissiles 2 stays 2.
        int storedMissiles = tag.m_128441_("LoadedMissiles") ? tag.m_128451_("LoadedMissiles") : MISSILE_CAPACITY;
        this.loadedMissiles = storedCapacity < MISSILE_CAPACITY && storedMissiles >= storedCapacity
                ? MISSILE_CAPACITY
                : Mth.m_14045_(storedMissiles, 0, MISSILE_CAPACITY);
        this.activeEngagements.clear();
        this.engagementExpirations.clear();
        // Type 10 selects compound entries; entries missing either UUID are dropped.
        ListTag engagements = tag.m_128437_("ActiveEngagements", 10);
        for (int index = 0; index < engagements.size(); index++) {
            CompoundTag engagement = engagements.m_128728_(index);
            if (engagement.m_128403_("Target") && engagement.m_128403_("Interceptor")) {
                this.activeEngagements.put(engagement.m_128342_("Target"), engagement.m_128342_("Interceptor"));
                this.engagementExpirations.put(engagement.m_128342_("Target"), engagement.m_128454_("ExpiresAt"));
            }
        }
        this.networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null;
        this.interceptTargetUuid = tag.m_128403_("InterceptTarget") ? tag.m_128342_("InterceptTarget") : null;
        // A missing or older model version reads as less than 3, so any pending launch and the aim
        // angles return to rest. No coordinator release is made here.
        if (launcherModelVersion < FOOTPRINT_VERSION) {
            this.launching = false;
            this.interceptTargetUuid = null;
            this.startYawDegrees = 0.0F;
            this.targetYawDegrees = 0.0F;
            this.startPitchOffsetDegrees = RESTING_PITCH_DEGREES;
            this.targetPitchOffsetDegrees = RESTING_PITCH_DEGREES;
            this.launchPitchDegrees = RESTING_PITCH_DEGREES;
        }
    }

    public int visibleMissileCount() {
        return this.loadedMissiles;
    }

    public int missileCapacity() {
        return MISSILE_CAPACITY;
    }

    /**
     * Returns false when full; otherwise adds one missile and syncs so the visible count updates.
     */
    public boolean reloadOne() {
        if (this.loadedMissiles >= MISSILE_CAPACITY) {
            return false;
        }
        this.loadedMissiles++;
        this.setChangedAndSync();
        LOGGER.info("Defense launcher at {} manually loaded interceptor {}/{}", this.f_58858_, this.loadedMissiles, MISSILE_CAPACITY);
        return true;
    }

    /**
     * Out-of-range indices are clamped: -1 maps to slot 0 and 25 maps to slot 20.
     */
    public static Vec3 mountedSlot(int index) {
        return MOUNTED_SLOTS[Mth.m_14045_(index, 0, MISSILE_CAPACITY - 1)];
    }

    public static Vec3 yawPivot() {
        return YAW_PIVOT;
    }

    public static Vec3 pitchPivot() {
        return PITCH_PIVOT;
    }

    /**
     * Rotates the slot about the X axis through PITCH_PIVOT by the pitch, then about the Y axis
     * through YAW_PIVOT by the yaw, then moves it to world space at the block's horizontal centre.
     * For (0,0,1) at yaw 90 degrees the result is (1,0,0), which matches the +X heading used in
     * launch().
     */
    private Vec3 mountedMissilePosition(int slot, float yaw, float pitchOffset) {
        Vec3 position = mountedSlot(slot).m_82546_(PITCH_PIVOT);
        double pitchCos = Math.cos(-pitchOffset);
        double pitchSin = Math.sin(-pitchOffset);
        position = new Vec3(
                position.f_82479_,
                position.f_82480_ * pitchCos - position.f_82481_ * pitchSin,
                position.f_82480_ * pitchSin + position.f_82481_ * pitchCos).m_82549_(PITCH_PIVOT).m_82546_(YAW_PIVOT);
        double yawCos = Math.cos(yaw);
        double yawSin = Math.sin(yaw);
        position = new Vec3(
                position.f_82479_ * yawCos + position.f_82481_ * yawSin,
                position.f_82480_,
                -position.f_82479_ * yawSin + position.f_82481_ * yawCos).m_82549_(YAW_PIVOT);
        return position.m_82520_(this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_(), this.f_58858_.m_123343_() + 0.5D);
    }

    /**
     * Clients get the same fields the save writes, so load() rebuilds their state.
     */
    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Loading on the client also applies the legacy migration rules; a packet without a tag is
     * ignored.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket m_58483_() {
        return this.getUpdatePacket();
    }
}
