/*
 * Runs a missile-defense launcher on the server, in two kinds: a turret that swivels toward its
 * target, and a Patriot-type launcher with an aim fixed by its block's facing. Each server tick
 * runs footprint repair, engagement cleanup and the SystemControl gate, then either advances a
 * launch already under way or looks for a new incoming GuidedMissileEntity. A launch goes acquire,
 * then beginLaunch, then about 16 ticks of tracking, then launch(), which spawns an interceptor
 * and records it in activeEngagements. When a network id is set, DefenseNetworkCoordinator
 * reservations keep launchers on that network from engaging the same target, and every path that
 * drops a target releases its reservation. All state is saved to NBT and sent whole to clients,
 * whose renderer reads the interpolated angles.
 */
package me.lanralio.missiles.block.entity;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.DefenseLauncherBlock;
import me.lanralio.missiles.block.Mim104LauncherBlock;
import me.lanralio.missiles.block.Mim104LauncherGeometry;
import me.lanralio.missiles.block.SeaRamGeometry;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.defense.DefenseCoverage;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.ModNetwork;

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
     * The turret eases toward its aim during the first ROTATION_TICKS of a launch, and may fire
     * once AIM_TICKS have passed since aiming began, so there are four ticks of settled aim before
     * a shot.
     */
    private static final int ROTATION_TICKS = 12; private static final int AIM_TICKS = 16;

    /**
     * Resting pitch is the default launch pitch, the fallback when a saved tag has no LaunchPitch,
     * and the pose that older non-Patriot saves are reset to.
     */
    private static final float RESTING_PITCH_DEGREES = 18.0F; private static final double INTERCEPTION_RANGE = 256.0;
    private static final double PROTECTED_RADIUS = 128.0;
    private static final int LAUNCH_INTERVAL_TICKS = 50;
    /**
     * Launch pitch stays within 12 to 45 degrees, both when aiming and when reading saved pitches.
     */
    private static final float MIN_LAUNCH_PITCH_DEGREES = 12.0F;
    private static final float MAX_LAUNCH_PITCH_DEGREES = 45.0F;
    /**
     * An engagement is dropped once its expiry passes, and each tick in which both target and
     * interceptor are still valid pushes the expiry this many ticks ahead.
     */
    private static final int ENGAGEMENT_GRACE_TICKS = 20;
    /**
     * Saves with a lower footprintVersion get their part blocks rebuilt on the first server tick.
     */
    private static final int FOOTPRINT_VERSION = 3;
    /**
     * The pivots are model-space offsets from the block origin. mountedMissilePosition rotates
     * around them, and yawPivot() and pitchPivot() expose them to other code.
     */
    private static final Vec3 YAW_PIVOT = new Vec3(0.0, 0.20225, 0.0);
    private static final Vec3 PITCH_PIVOT = new Vec3(0.0, 1.85126, -0.00067);
    /**
     * Slot count sets the non-Patriot capacity, and mountedSlot clamps any index into this array.
     */
    private static final Vec3[] MOUNTED_SLOTS = SeaRamGeometry.SLOTS.toArray(Vec3[]::new);

    private static final int MISSILE_CAPACITY = MOUNTED_SLOTS.length;
    /**
     * The target is stored as floored block coordinates, and beginLaunch aims at the centre of
     * that block.
     */
    private int targetX; private int targetY; private int targetZ; private boolean launching; private long animationStartTime;

    private float startYawDegrees; private float startPitchOffsetDegrees; private float targetYawDegrees;

    /**
     * Target pitch is the pitch the model rotates to, while launchPitchDegrees is the pitch of the
     * firing direction. updateAimAngles sets both to the same value.
     */
    private float targetPitchOffsetDegrees = RESTING_PITCH_DEGREES;

    private float launchPitchDegrees = RESTING_PITCH_DEGREES;
    private UUID interceptTargetUuid;
    /**
     * Starting one full interval in the past lets the cooldown check pass at once when game time
     * is small.
     */
    private long lastDefenseLaunchTime = -LAUNCH_INTERVAL_TICKS;
    private int loadedMissiles = MISSILE_CAPACITY;
    /**
     * -1 means no tube cap is open. Otherwise it holds the slot whose cap popped ahead of the
     * missile leaving.
     */
    private int openCapSlot = -1;
    private long capPoppedAt;

    /**
     * While the next tube's cap is open on a turret, that cap is not drawn. For example, with 5
     * loaded and openCapSlot 4, this returns 4 caps.
     */
    public int visibleCapCount() {
        return !isPatriot() && openCapSlot == loadedMissiles - 1 ? Math.max(0, loadedMissiles - 1) : loadedMissiles;
    }

    /**
     * The missile may leave only after the cap for the current top slot has been open for at least
     * two ticks. A cap popped at tick 100 is ready at tick 102.
     */
    public boolean capReady(long time) {
        return openCapSlot >= 0 && openCapSlot == loadedMissiles - 1 && time - capPoppedAt >= 2L;
    }

    /**
     * Maps each engaged target's UUID to the UUID of the interceptor fired at it. The expirations
     * map uses the same keys and is kept in step by launch, cleanupEngagements and loading.
     */
    private final Map<UUID, UUID> activeEngagements = new HashMap<>();
    private final Map<UUID, Long> engagementExpirations = new HashMap<>();
    private UUID networkId;

    /**
     * Starts at 0, so a new launcher builds its footprint on its first server tick.
     */
    private int footprintVersion;

    /**
     * The block-entity type is chosen from the block. A Patriot gets its fixed, facing-based aim
     * at once, and its start angles match the target so nothing animates.
     */
    public DefenseLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(state.m_60734_() instanceof Mim104LauncherBlock ? MissilesMod.MIM104_LAUNCHER_BLOCK_ENTITY.get() : MissilesMod.DEFENSE_LAUNCHER_BLOCK_ENTITY.get(), pos, state); if (isPatriot()) {
            loadedMissiles = missileCapacity();
            updateAimAngles(0.0, 0.0, 0.0);
            startYawDegrees = targetYawDegrees;
            startPitchOffsetDegrees = targetPitchOffsetDegrees;
        }
    }

    /**
     * A turret's range is 18 chunks of 16 blocks, which is 288 blocks.
     */
    public double interceptionRange() { return isPatriot() ? 748.8000000000001 : 18.0 * 16.0 * 1.0; }
    private double protectedRadius() { return isPatriot() ? 192.0 : 96.0; }
    /**
     * The cooldown runs from the last shot. Acquiring may begin AIM_TICKS early: 35 - 16 = 19
     * ticks for a turret and 70 - 16 = 54 for a Patriot.
     */
    private int launchInterval() { return isPatriot() ? 70 : 35; }
    public boolean isPatriot() { return this.m_58900_().m_60734_() instanceof Mim104LauncherBlock; }

    /**
     * This assumes the block is a DefenseLauncherBlock. Its offsets give the part positions
     * relative to this block.
     */
    private List<BlockPos> footprintOffsets() { return ((DefenseLauncherBlock) this.m_58900_().m_60734_()).footprintOffsets(this.m_58900_()); }

    public UUID networkId() { return networkId; }

    /**
     * Reservations on the old network are released before the maps are cleared, because clearing
     * first would lose the target ids. Any change of network also aborts a launch in progress.
     */
    public void setNetworkId(UUID newNetworkId) {
        if (this.f_58857_ instanceof ServerLevel serverLevel && networkId != null && !networkId.equals(newNetworkId)) {
            for (UUID targetId : activeEngagements.keySet()) DefenseNetworkCoordinator.release(serverLevel, networkId, targetId, this.f_58858_);
            if (interceptTargetUuid != null) DefenseNetworkCoordinator.release(serverLevel, networkId, interceptTargetUuid, this.f_58858_);
        }
        if (!Objects.equals(networkId, newNetworkId)) {
            activeEngagements.clear(); engagementExpirations.clear(); launching = false; interceptTargetUuid = null;
        }
        networkId = newNetworkId;
        SystemControl.report(this);
        setChangedAndSync();
        LOGGER.info("Defense launcher at {} joined defense network {}", this.f_58858_, newNetworkId);
    }

    /**
     * Stores only block coordinates. Aiming happens in beginLaunch.
     */
    private void setTarget(int x, int y, int z) { targetX = x; targetY = y; targetZ = z; setChangedAndSync(); }

    /**
     * The start angles are sampled from the current rendered pose at partial tick 0, so an
     * interrupted animation carries on smoothly from where it was.
     */
    private void beginLaunch() {
        if (this.f_58857_ == null) return;
        startYawDegrees = renderedYaw(0.0F);
        startPitchOffsetDegrees = renderedPitchOffset(0.0F);
        updateAimAngles(targetX + 0.5, targetY + 0.5, targetZ + 0.5);
        animationStartTime = this.f_58857_.m_46467_();
        launching = true; setChangedAndSync(); LOGGER.info("Defense launcher at {} aiming toward {}, {}, {}", this.f_58858_, targetX, targetY, targetZ); }

    /**
     * A disabled launcher cancels any launch and does nothing more. A busy turret keeps signalling
     * its threat group on every tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DefenseLauncherBlockEntity launcher) {
        if (level instanceof ServerLevel serverLevel) { launcher.migrateFootprint(serverLevel); launcher.cleanupEngagements(serverLevel); SystemControl.tick(launcher); if (!SystemControl.enabled(launcher)) { if (launcher.launching) launcher.cancelLaunch(serverLevel); return; }
        if (!launcher.isPatriot() && (launcher.launching || !launcher.activeEngagements.isEmpty())) DefenseNetworkCoordinator.signalThreatGroup(serverLevel, launcher.networkId, launcher.f_58858_, level.m_46467_()); }
        if (launcher.launching && level instanceof ServerLevel serverLevel) {
            long elapsed = level.m_46467_() - launcher.animationStartTime;
            // Angles follow the moving target only during the rotation phase. The full client sync
            // is sent on even ticks only, and odd ticks just mark the entity dirty. If the target
            // is lost or the reservation fails, the launch is cancelled.
            if (!launcher.trackInterceptTarget(serverLevel, elapsed < ROTATION_TICKS, (elapsed & 1L) == 0L)) return;
            // Redstone power holds the shot each tick without cancelling it. launch() may return
            // with launching still true while a cap pops, so this branch runs again on later
            // ticks.
            if (elapsed >= AIM_TICKS && !launcher.isRedstoneInhibited()) { launcher.launch(); return; }
        }
        // Acquisition is attempted on even ticks only, when idle, loaded, and past the
        // early-acquire point of the cooldown.
        if (!launcher.launching && level instanceof ServerLevel serverLevel && launcher.loadedMissiles > 0 && (level.m_46467_() & 1L) == 0L && level.m_46467_() - launcher.lastDefenseLaunchTime >= launcher.launchInterval() - AIM_TICKS) launcher.acquireIncomingMissile(serverLevel);
    }

    /**
     * Returns true when the target still resolves, can be engaged, and (on a network) the
     * reservation is renewed for this tick.
     */
    private boolean trackInterceptTarget(ServerLevel serverLevel, boolean updateAngles, boolean sync) {
        Entity entity = interceptTargetUuid == null ? null : serverLevel.m_8791_(interceptTargetUuid);
        if (entity instanceof GuidedMissileEntity missile && canEngage(missile) && (networkId == null || DefenseNetworkCoordinator.tryReserve(
                serverLevel, networkId, missile.m_20148_(), this.f_58858_, serverLevel.m_46467_()))) { if (updateAngles) updateAimAngles(missile.m_20185_(), missile.m_20186_(), missile.m_20189_());
        if (sync) setChangedAndSync(); else this.m_6596_(); return true; }
        cancelLaunch(serverLevel); return false;
    }

    /**
     * Releases the network reservation before clearing the target id, because release needs that
     * id.
     */
    private void cancelLaunch(ServerLevel serverLevel) {
        if (networkId != null && interceptTargetUuid != null) DefenseNetworkCoordinator.release(serverLevel, networkId, interceptTargetUuid, this.f_58858_);
        launching = false; interceptTargetUuid = null; setChangedAndSync();
    }

    /**
     * Power at the controller or at any footprint part position inhibits the launcher.
     */
    private boolean isRedstoneInhibited() {
        if (this.f_58857_ == null) return false;
        if (this.f_58857_.m_276867_(this.f_58858_)) return true;
        for (BlockPos offset : footprintOffsets()) if (this.f_58857_.m_276867_(this.f_58858_.m_121955_(offset))) return true; return false;
    }

    /**
     * A Patriot ignores the coordinates: yaw comes from its FACING direction through atan2(x, z),
     * and pitch is fixed by its geometry.
     */
    private void updateAimAngles(double x, double y, double z) {
        if (isPatriot()) {
            Vec3 direction = Mim104LauncherGeometry.direction(this.m_58900_().m_61143_(Mim104LauncherBlock.FACING));
            targetYawDegrees = (float) Math.toDegrees(Math.atan2(direction.f_82479_, direction.f_82481_));
            launchPitchDegrees = Mim104LauncherGeometry.pitchDegrees();
            targetPitchOffsetDegrees = launchPitchDegrees;
            return;
        }
        // Aim is taken from the block centre raised to the pitch pivot height.
        Vec3 pivot = Vec3.m_82512_(this.f_58858_).m_82520_(0.0, PITCH_PIVOT.f_82480_, 0.0); double dx = x - pivot.f_82479_; double dy = y - pivot.f_82480_; double dz = z - pivot.f_82481_;
        double horizontal = Math.max(Math.sqrt(dx * dx + dz * dz), 0.0001);
        // The yaw is wrapped relative to the start, so the turret turns the short way. From 170
        // degrees toward -170, the wrapped difference is 20, giving a target of 190. Pitch is
        // clamped: a target 10 up and 5 across gives about 63 degrees, clamped to 45.
        float desiredYaw = (float) (Mth.m_14136_(dx, dz) * (180.0F / (float) Math.PI)); launchPitchDegrees = Mth.m_14036_((float) (Mth.m_14136_(dy, horizontal) * (180.0F / (float) Math.PI)), MIN_LAUNCH_PITCH_DEGREES, MAX_LAUNCH_PITCH_DEGREES); targetYawDegrees = startYawDegrees + Mth.m_14177_(desiredYaw - startYawDegrees); targetPitchOffsetDegrees = launchPitchDegrees;
    }

    /**
     * Runs once per launcher, guarded by footprintVersion. A Patriot only fills in missing parts.
     * A turret first removes its own parts across a 7 by 5 ring around the centre 3 by 3, then
     * places the current layout.
     */
    private void migrateFootprint(ServerLevel serverLevel) {
        if (footprintVersion >= FOOTPRINT_VERSION) return;

        if (isPatriot()) {
            ensureFootprint(serverLevel, footprintOffsets());
            footprintVersion = FOOTPRINT_VERSION;
            this.m_6596_();
            return;
        }

        for (int x = -3; x <= 3; x++) for (int z = -2; z <= 2; z++) {
            if (Math.abs(x) <= 1 && Math.abs(z) <= 1) continue;
            BlockPos partPos = this.f_58858_.m_7918_(x, 0, z);
            // Only parts whose controller is this block are removed, so a neighbouring launcher's
            // parts survive.
            if (serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get()) && serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part && part.controllerPos().equals(this.f_58858_)) serverLevel.m_7471_(partPos, false);
        }

        ensureFootprint(serverLevel, DefenseLauncherBlock.partOffsets());
        footprintVersion = FOOTPRINT_VERSION;
        this.m_6596_();
    }

    /**
     * Parts already linked to this controller are skipped. Non-replaceable blocks are skipped
     * rather than overwritten. Each new part is told its controller after it is placed.
     */
    private void ensureFootprint(ServerLevel serverLevel, Iterable<BlockPos> offsets) {
        for (BlockPos offset : offsets) {
            BlockPos partPos = this.f_58858_.m_121955_(offset);
            if (serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get()) && serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part && part.controllerPos().equals(this.f_58858_)) continue;
            if (!serverLevel.m_8055_(partPos).m_247087_()) continue;
            serverLevel.m_7731_(partPos, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
            if (serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part) part.setController(this.f_58858_);
        }
    }

    /**
     * Each tick, every engagement is re-checked. It is refreshed on the network while it stays
     * alive, and it is released and removed once it expires or becomes invalid.
     */
    private void cleanupEngagements(ServerLevel serverLevel) {
        activeEngagements.entrySet().removeIf(entry -> {
            Entity target = serverLevel.m_8791_(entry.getKey()); Entity interceptor = serverLevel.m_8791_(entry.getValue());
            boolean targetAlive = target instanceof GuidedMissileEntity missile && canEngage(missile);
            boolean interceptorAlive = target instanceof GuidedMissileEntity missile && interceptor instanceof GuidedMissileEntity interceptorMissile && interceptorMissile.isTrackingIntercept(missile);
            if (targetAlive && interceptorAlive) engagementExpirations.put(entry.getKey(), serverLevel.m_46467_() + ENGAGEMENT_GRACE_TICKS);
            // A target that does not resolve is kept until its expiry, since its expiry is no
            // longer pushed ahead. A resolved target is dropped once it is no longer engageable,
            // or when its interceptor resolves but no longer tracks it. A missing expiry defaults
            // to the future, so it never triggers removal on time alone.
            boolean remove = target != null && (!targetAlive || interceptor != null && !interceptorAlive) || serverLevel.m_46467_() >= engagementExpirations.getOrDefault(entry.getKey(), serverLevel.m_46467_() + ENGAGEMENT_GRACE_TICKS);
            if (remove && networkId != null) DefenseNetworkCoordinator.release(serverLevel, networkId, entry.getKey(), this.f_58858_);
            else if (!remove && networkId != null) DefenseNetworkCoordinator.refresh(serverLevel, networkId, entry.getKey(), this.f_58858_, entry.getValue(), serverLevel.m_46467_());
            if (remove) engagementExpirations.remove(entry.getKey());
            return remove;
        });
    }

    /**
     * Candidates come from the local search box and from the network's tracked targets. The
     * LinkedHashMap removes duplicates by UUID.
     */
    private void acquireIncomingMissile(ServerLevel serverLevel) {
        if (isRedstoneInhibited()) return; Vec3 center = Vec3.m_82512_(this.f_58858_); AABB search = DefenseCoverage.search(center, interceptionRange()); Map<UUID, GuidedMissileEntity> discovered = new LinkedHashMap<>();
        for (GuidedMissileEntity missile : serverLevel.m_6443_(GuidedMissileEntity.class, search, threat -> isThreat(threat, center))) discovered.put(missile.m_20148_(), missile);
        if (networkId != null) for (UUID targetId : DefenseNetworkCoordinator.trackedTargets(serverLevel, networkId, serverLevel.m_46467_())) { Entity entity = serverLevel.m_8791_(targetId); if (entity instanceof GuidedMissileEntity missile && isThreat(missile, center)) discovered.put(missile.m_20148_(), missile); }
        // Candidates are sorted by squared distance from each missile to its own target position,
        // so the threat closest to impact is tried first.
        List<GuidedMissileEntity> candidates = discovered.values().stream()
                .sorted(Comparator.comparingDouble(missile -> missile.m_20182_().m_82557_(missile.targetPosition())))
                .toList();
        GuidedMissileEntity incoming = null;
        // On a network, the first candidate this launcher can reserve wins. Without a network, the
        // nearest-to-impact candidate is taken.
        for (GuidedMissileEntity candidate : candidates) if (networkId == null || DefenseNetworkCoordinator.tryReserve(serverLevel, networkId, candidate.m_20148_(), this.f_58858_, serverLevel.m_46467_())) { incoming = candidate; break; }
        if (incoming == null) return;
        // Only a turret plays the detection sound, and only when signalThreatGroup returns true.
        if (!isPatriot() && DefenseNetworkCoordinator.signalThreatGroup(serverLevel, networkId, this.f_58858_, serverLevel.m_46467_())) serverLevel.m_5594_(null, this.f_58858_, MissilesMod.MISSILE_DETECT_SOUND.get(), SoundSource.BLOCKS, 5.0F, 1.0F);
        interceptTargetUuid = incoming.m_20148_();
        setTarget(Mth.m_14107_(incoming.m_20185_()), Mth.m_14107_(incoming.m_20186_()), Mth.m_14107_(incoming.m_20189_()));
        beginLaunch();
        LOGGER.info("Defense launcher at {} acquired incoming missile {}", this.f_58858_, incoming.m_20148_());
    }

    /**
     * Missiles that already have an interceptor from this launcher are skipped.
     */
    private boolean isThreat(GuidedMissileEntity missile, Vec3 center) { return !activeEngagements.containsKey(missile.m_20148_()) && eligibleThreat(missile, center); }

    public boolean canEngage(GuidedMissileEntity missile) { return SystemControl.enabled(this) && eligibleThreat(missile, Vec3.m_82512_(this.f_58858_)); }

    /**
     * Reservable only with ammo loaded, the cooldown near its end, and either no launch in
     * progress and no redstone power, or a launch already aimed at this same missile.
     */
    public boolean canReserve(GuidedMissileEntity missile, long gameTime) { return loadedMissiles > 0 && canEngage(missile) && (launching || !isRedstoneInhibited()) && !activeEngagements.containsKey(missile.m_20148_()) && (!launching
            || missile.m_20148_().equals(interceptTargetUuid)) && gameTime - lastDefenseLaunchTime >= launchInterval() - AIM_TICKS; }

    /**
     * A threat must be alive, have a target, not be a defense interceptor or SAM_VL_MICA, not
     * belong to this launcher's network, and lie inside the coverage range.
     */
    private boolean eligibleThreat(GuidedMissileEntity missile, Vec3 center) {
        return missile.m_6084_() && missile.hasTarget() && !missile.isDefenseInterceptor() && missile.missileVariant() != MissileVariant.SAM_VL_MICA
                && (networkId == null || !networkId.equals(missile.defenseNetworkId()))
                && DefenseCoverage.contains(center, missile.m_20182_(), interceptionRange());
    }

    /**
     * The target is validated again right before firing, and the launch is cancelled if it fails.
     */
    private void launch() {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) return; Entity resolvedTarget = interceptTargetUuid == null ? null : serverLevel.m_8791_(interceptTargetUuid);
        if (!(resolvedTarget instanceof GuidedMissileEntity guidedTarget) || !canEngage(guidedTarget) || guidedTarget.isDefenseInterceptor() || guidedTarget.missileVariant() == MissileVariant.SAM_VL_MICA) { cancelLaunch(serverLevel); return; }
        float yaw = targetYawDegrees * ((float) Math.PI / 180.0F); float pitch = launchPitchDegrees * ((float) Math.PI / 180.0F);
        // Yaw 0 with pitch 0 gives direction (0, 0, 1), and yaw 90 degrees gives (1, 0, 0),
        // matching the atan2(dx, dz) used for aiming.
        float horizontal = Mth.m_14089_(pitch); Vec3 direction = new Vec3(Mth.m_14031_(yaw) * horizontal, Mth.m_14031_(pitch), Mth.m_14089_(yaw) * horizontal).m_82541_();
        // The top loaded slot fires first, and the spawn point sits 0.25 blocks ahead of that tube
        // along the launch direction.
        Vec3 spawn = mountedMissilePosition(loadedMissiles - 1, yaw, targetPitchOffsetDegrees * ((float) Math.PI / 180.0F)).m_82549_(direction.m_82490_(0.25));
        if (!isPatriot()) {
            // The cap of the next tube pops first; the missile leaves on a later tick
            if (openCapSlot != loadedMissiles - 1) {
                openCapSlot = loadedMissiles - 1;
                capPoppedAt = serverLevel.m_46467_();
                ModNetwork.sendDebris(serverLevel, spawn.m_82546_(direction.m_82490_(0.25)), direction.m_82490_(0.4).m_82520_(0, 0.12, 0), 13 + openCapSlot, targetYawDegrees, launchPitchDegrees, f_58858_);
                serverLevel.m_5594_(null, f_58858_, MissilesMod.MISSILE_CAP_POP_SOUND.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
                setChangedAndSync(); return;
            }
            // This waits for the two-tick cap delay. launching stays true, so serverTick calls
            // launch again.
            if (!capReady(serverLevel.m_46467_())) return;
        }
        GuidedMissileEntity missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), serverLevel); missile.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        missile.configureInterceptor(guidedTarget); missile.configureDefenseNetwork(networkId);
        missile.configureInterceptorProfile(isPatriot() ? 4.2 : 3.2, isPatriot() ? 0.1F : 0.12F, isPatriot() ? 0.8F : 0.9F);
        missile.initializeLauncherEjection(direction);
        // Only a successful spawn records the engagement, confirms it on the network, spends ammo
        // and closes the cap. A failed spawn releases the reservation instead.
        if (serverLevel.m_7967_(missile)) {
            ModNetwork.sendCameraImpulse(serverLevel, spawn, isPatriot() ? 0.85F : 0.45F, 18, isPatriot() ? 64.0 : 40.0);
            activeEngagements.put(guidedTarget.m_20148_(), missile.m_20148_());
            engagementExpirations.put(guidedTarget.m_20148_(), serverLevel.m_46467_() + ENGAGEMENT_GRACE_TICKS);
            if (networkId != null) DefenseNetworkCoordinator.confirm(serverLevel, networkId, guidedTarget.m_20148_(), this.f_58858_, missile.m_20148_(), serverLevel.m_46467_());
            loadedMissiles--;
            openCapSlot = -1;
            serverLevel.m_5594_(null, this.f_58858_, MissilesMod.LAUNCH_SOUND.get(), SoundSource.BLOCKS, 7.0F, 1.0F);
            serverLevel.m_8767_(MissilesMod.WHITE_MISSILE_SMOKE.get(), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 60, 0.7, 0.7, 0.7, 0.14);
            serverLevel.m_8767_(MissilesMod.ORANGE_MISSILE_SMOKE.get(), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 30, 0.42, 0.42, 0.42, 0.1);
            LOGGER.info("Defense launcher at {} fired interceptor at {} with {}/{} missiles remaining", this.f_58858_, guidedTarget.m_20148_(), loadedMissiles, missileCapacity());
        } else DefenseNetworkCoordinator.release(serverLevel, networkId, guidedTarget.m_20148_(), this.f_58858_);
        // Whether or not the spawn succeeded, the launch ends and the cooldown restarts from now.
        launching = false; lastDefenseLaunchTime = this.f_58857_.m_46467_(); interceptTargetUuid = null; setChangedAndSync();
    }

    /**
     * Interpolation uses smoothstep p*p*(3 - 2p). At 3 of 12 ticks, p = 0.25 gives 0.15625 of the
     * turn, and at p = 0.5 it gives exactly half.
     */
    public float renderedYaw(float partialTick) {
        if (launching && this.f_58857_ != null) { float progress = Mth.m_14036_((this.f_58857_.m_46467_() - animationStartTime + partialTick) / ROTATION_TICKS, 0.0F, 1.0F);
        float smooth = progress * progress * (3.0F - 2.0F * progress); return Mth.m_14179_(smooth, startYawDegrees, targetYawDegrees); }
        return targetYawDegrees;
    }

    /**
     * Pitch eases with the same curve and timing as yaw.
     */
    public float renderedPitchOffset(float partialTick) {
        if (launching && this.f_58857_ != null) { float progress = Mth.m_14036_((this.f_58857_.m_46467_() - animationStartTime + partialTick) / ROTATION_TICKS, 0.0F, 1.0F);
        float smooth = progress * progress * (3.0F - 2.0F * progress); return Mth.m_14179_(smooth, startPitchOffsetDegrees, targetPitchOffsetDegrees); }
        return targetPitchOffsetDegrees;
    }

    /**
     * The box reaches 12 blocks out on both horizontal axes, 6 blocks down, and 14 up, so the
     * large model is still drawn when the origin block is out of view.
     */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(this.f_58858_)
                .m_82377_(12.0, 6.0, 12.0)
                .m_82363_(0.0, 8.0, 0.0);
    }

    /**
     * Marks the entity dirty and sends a block update with flag 3, which makes clients receive
     * getUpdatePacket.
     */
    private void setChangedAndSync() {
        this.m_6596_();
        if (this.f_58857_ != null) this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    /**
     * FootprintVersion records the migration state, while LauncherModelVersion records the layout
     * the pose was saved under. Load uses the second to reset old poses.
     */
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag); tag.m_128405_("TargetX", targetX); tag.m_128405_("TargetY", targetY); tag.m_128405_("TargetZ", targetZ);
        tag.m_128379_("Launching", launching); tag.m_128356_("AnimationStartTime", animationStartTime); tag.m_128350_("StartYaw", startYawDegrees); tag.m_128350_("StartPitch", startPitchOffsetDegrees);
        tag.m_128350_("TargetYaw", targetYawDegrees); tag.m_128350_("TargetPitch", targetPitchOffsetDegrees); tag.m_128350_("LaunchPitch", launchPitchDegrees);
        tag.m_128405_("LauncherModelVersion", FOOTPRINT_VERSION); tag.m_128405_("FootprintVersion", footprintVersion); tag.m_128356_("LastDefenseLaunchTime", lastDefenseLaunchTime);
        tag.m_128405_("LoadedMissiles", loadedMissiles); tag.m_128405_("OpenCapSlot", openCapSlot); tag.m_128356_("CapPoppedAt", capPoppedAt); tag.m_128405_("MissileCapacity", missileCapacity());
        ListTag engagements = new ListTag();
        for (Map.Entry<UUID, UUID> entry : activeEngagements.entrySet()) { CompoundTag engagement = new CompoundTag(); engagement.m_128362_("Target", entry.getKey()); engagement.m_128362_("Interceptor", entry.getValue());
        engagement.m_128356_("ExpiresAt", engagementExpirations.getOrDefault(entry.getKey(), animationStartTime + ENGAGEMENT_GRACE_TICKS)); engagements.add(engagement); }
        tag.m_128365_("ActiveEngagements", engagements);
        if (networkId != null) tag.m_128362_("DefenseNetwork", networkId);
        if (interceptTargetUuid != null) tag.m_128362_("InterceptTarget", interceptTargetUuid);
    }

    /**
     * Missing keys read as 0 or false, so each fallback below checks for the key first.
     */
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag); int launcherModelVersion = tag.m_128451_("LauncherModelVersion");
        targetX = tag.m_128451_("TargetX"); targetY = tag.m_128451_("TargetY"); targetZ = tag.m_128451_("TargetZ");
        launching = tag.m_128471_("Launching"); animationStartTime = tag.m_128454_("AnimationStartTime"); startYawDegrees = tag.m_128457_("StartYaw"); startPitchOffsetDegrees = tag.m_128457_("StartPitch");
        targetYawDegrees = tag.m_128457_("TargetYaw");
        // A save without LauncherModelVersion stored pitch relative to rest, so 18 is added before
        // the value is clamped into 12 to 45.
        targetPitchOffsetDegrees = Mth.m_14036_(tag.m_128441_("LauncherModelVersion") ? tag.m_128457_("TargetPitch") : tag.m_128457_("TargetPitch") + RESTING_PITCH_DEGREES, MIN_LAUNCH_PITCH_DEGREES, MAX_LAUNCH_PITCH_DEGREES);
        launchPitchDegrees = Mth.m_14036_(tag.m_128441_("LaunchPitch") ? tag.m_128457_("LaunchPitch") : RESTING_PITCH_DEGREES, MIN_LAUNCH_PITCH_DEGREES, MAX_LAUNCH_PITCH_DEGREES);
        // A save without FootprintVersion maps the boolean FootprintMigrated to 1, or to 0 when it
        // is absent.
        footprintVersion = tag.m_128441_("FootprintVersion") ? tag.m_128451_("FootprintVersion") : tag.m_128471_("FootprintMigrated") ? 1 : 0;
        lastDefenseLaunchTime = tag.m_128454_("LastDefenseLaunchTime");
        // Without MissileCapacity, a save that has LoadedMissiles is taken to have had capacity 4.
        int storedCapacity = tag.m_128441_("MissileCapacity") ? tag.m_128451_("MissileCapacity") : tag.m_128441_("LoadedMissiles") ? 4 : MISSILE_CAPACITY;
        int storedMissiles = tag.m_128441_("LoadedMissiles") ? tag.m_128451_("LoadedMissiles") : MISSILE_CAPACITY;
        // A launcher that was full at a smaller saved capacity is refilled to the current
        // capacity. Otherwise the count is clamped into 0 to capacity.
        loadedMissiles = storedCapacity < MISSILE_CAPACITY && storedMissiles >= storedCapacity ? MISSILE_CAPACITY : Mth.m_14045_(storedMissiles, 0, MISSILE_CAPACITY);
        openCapSlot = tag.m_128441_("OpenCapSlot") ? tag.m_128451_("OpenCapSlot") : -1;
        capPoppedAt = tag.m_128454_("CapPoppedAt");
        // A cap is kept open only when it matches the current top slot, and never on a Patriot.
        if (openCapSlot < 0 || openCapSlot != loadedMissiles - 1 || isPatriot()) openCapSlot = -1;
        // A Patriot's ammo is clamped to 4, defaulting to 4, and its fixed aim is recomputed from
        // the block state.
        if (isPatriot()) { loadedMissiles = Mth.m_14045_(tag.m_128441_("LoadedMissiles") ? tag.m_128451_("LoadedMissiles") : 4, 0, 4); updateAimAngles(0, 0, 0); startYawDegrees = targetYawDegrees; startPitchOffsetDegrees = targetPitchOffsetDegrees; }
        activeEngagements.clear(); engagementExpirations.clear();
        ListTag engagements = tag.m_128437_("ActiveEngagements", 10);
        // Entries missing either UUID are skipped, so both maps keep the same keys.
        for (int index = 0; index < engagements.size(); index++) { CompoundTag engagement = engagements.m_128728_(index);
        if (engagement.m_128403_("Target") && engagement.m_128403_("Interceptor")) { activeEngagements.put(engagement.m_128342_("Target"), engagement.m_128342_("Interceptor"));
        engagementExpirations.put(engagement.m_128342_("Target"), engagement.m_128454_("ExpiresAt")); } }
        networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null;
        interceptTargetUuid = tag.m_128403_("InterceptTarget") ? tag.m_128342_("InterceptTarget") : null;

        // Older saved launchers reset to the resting pose
        if (launcherModelVersion < FOOTPRINT_VERSION && !isPatriot()) {
            launching = false; interceptTargetUuid = null; startYawDegrees = 0.0F; targetYawDegrees = 0.0F;
            startPitchOffsetDegrees = RESTING_PITCH_DEGREES; targetPitchOffsetDegrees = RESTING_PITCH_DEGREES; launchPitchDegrees = RESTING_PITCH_DEGREES;
        }
    }

    public int visibleMissileCount() { return loadedMissiles; }

    /**
     * A Patriot always holds 4. A turret holds one missile per mounted slot.
     */
    public int missileCapacity() { return isPatriot() ? 4 : MISSILE_CAPACITY; }

    /**
     * Returns false when full. A reload also closes any open cap, so a pending cap pop is started
     * again on the next launch.
     */
    public boolean reloadOne() {
        if (loadedMissiles >= missileCapacity()) return false; loadedMissiles++; openCapSlot = -1; setChangedAndSync();
        LOGGER.info("Defense launcher at {} manually loaded interceptor {}/{}", this.f_58858_, loadedMissiles, missileCapacity()); return true;
    }

    /**
     * The index is clamped, so -1 or an index past the end returns the first or last slot.
     */
    public static Vec3 mountedSlot(int index) { return MOUNTED_SLOTS[Mth.m_14045_(index, 0, MISSILE_CAPACITY - 1)]; }

    public static Vec3 yawPivot() { return YAW_PIVOT; }

    public static Vec3 pitchPivot() { return PITCH_PIVOT; }

    /**
     * A Patriot uses its geometry's exit point for the facing, with the slot clamped to 0 to 3. A
     * turret rotates the slot about the pitch pivot, then about the yaw pivot, then moves it to
     * the block's horizontal centre at the block's base height.
     */
    private Vec3 mountedMissilePosition(int slot, float yaw, float pitchOffset) {
        if (isPatriot()) return Mim104LauncherGeometry.exit(Mth.m_14045_(slot, 0, 3), this.m_58900_().m_61143_(Mim104LauncherBlock.FACING)).m_82520_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_(), this.f_58858_.m_123343_() + 0.5);
        // This rotates about the X axis by minus the pitch offset around the pitch pivot, then
        // re-expresses the point relative to the yaw pivot.
        Vec3 position = mountedSlot(slot).m_82546_(PITCH_PIVOT); double pitchCos = Math.cos(-pitchOffset); double pitchSin = Math.sin(-pitchOffset); position = new Vec3(position.f_82479_, position.f_82480_ * pitchCos - position.f_82481_ * pitchSin, position.f_82480_ * pitchSin + position.f_82481_ * pitchCos).m_82549_(PITCH_PIVOT).m_82546_(YAW_PIVOT);
        // This rotates about the Y axis by the yaw, so at yaw 0 the slot is unchanged.
        double yawCos = Math.cos(yaw); double yawSin = Math.sin(yaw); position = new Vec3(position.f_82479_ * yawCos + position.f_82481_ * yawSin, position.f_82480_, -position.f_82479_ * yawSin + position.f_82481_ * yawCos).m_82549_(YAW_PIVOT); return position.m_82520_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_(), this.f_58858_.m_123343_() + 0.5);
    }

    /**
     * The update tag is the full saved state, so a client gets everything that save writes.
     */
    @Override public CompoundTag m_5995_() { return this.m_187482_(); }

    @Nullable public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    /**
     * The client applies the packet through the same load path, so the renderer sees the server's
     * angles, timing and ammo.
     */
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) { CompoundTag tag = packet.m_131708_(); if (tag != null) this.m_142466_(tag); }

    /**
     * Both update-packet methods build the same packet from this block entity.
     */
    @Nullable
    public ClientboundBlockEntityDataPacket m_58483_() { return getUpdatePacket(); }
}
