/*
 * Runs an eight-tube missile launcher that players load, program with target coordinates and fire
 * by redstone or a binocular order. serverTick drives a phase cycle: 0 is idle, 1 aims for
 * AIM_TICKS, then fire() spawns the missile and starts a COOLDOWN_TICKS wait in phase 3. After
 * that wait the launcher picks the next ready tube. The turret pose is stored as yaw and pitch in
 * degrees, measured against a neutral pose. The same rotation math eases the rendered turret and
 * places each missile's spawn point and heading. Every state change goes through
 * setChangedAndSync, which saves the data and pushes the full save tag to clients so they render
 * the same phase and angles.
 */
package me.lanralio.missiles.block.entity;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.OffensiveLauncherBlock;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.menu.OffensiveLauncherMenu;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class OffensiveLauncherBlockEntity extends BlockEntity implements MenuProvider {

    public static final int SLOT_COUNT = 8;
    public static final float MODEL_SCALE = 1.5f;
    public static final Vec3 MODEL_TRANSLATION = new Vec3(0.500000, 1.118523, 0.798044);
    public static final Vec3 YAW_PIVOT = new Vec3(0.000000, 0.369402, -0.288616);
    public static final Vec3 PITCH_PIVOT = new Vec3(0.184323, 1.765687, -0.428268);
    public static final Vec3 PITCH_AXIS = new Vec3(0.603892, 0.000000, 0.797066);
    public static final Vec3 NEUTRAL_DIRECTION = new Vec3(-0.713256, 0.446364, 0.540394);
    /**
     * Tube mouth positions in unscaled model space, indexed by slot; they are rotated with the
     * turret and then mapped to world space by worldModelPosition.
     */
    private static final Vec3[] TUBE_EXITS = new Vec3[] {
            new Vec3(-1.667390, 2.750257, 0.330688), new Vec3(-1.458932, 2.750257, 0.605828), new Vec3(-1.250473, 2.750257, 0.880969), new Vec3(-1.042015, 2.750257, 1.156108),
            new Vec3(-1.587373, 2.951512, 0.270064), new Vec3(-1.378915, 2.951512, 0.545204), new Vec3(-1.170457, 2.951512, 0.820345), new Vec3(-0.961999, 2.951512, 1.095485) };
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Aiming lasts this many game ticks, and the easing in renderedYaw and renderedPitch spreads
     * over the same span, so the turret reaches its target angles exactly when fire() runs.
     */
    private static final int AIM_TICKS = 24;
    private static final int COOLDOWN_TICKS = 12;
    /**
     * Rest-pose angles in degrees; every rotation offset is measured from these, so a launcher at
     * these angles renders its model untransformed.
     */
    private static final float NEUTRAL_YAW = -52.84f;
    private static final float NEUTRAL_PITCH = 26.51f;
    private static final float LAUNCH_PITCH = 45.0f;
    private static final int FOOTPRINT_VERSION = 1;

    /**
     * Per-tube state kept in parallel arrays indexed by slot 0..SLOT_COUNT-1; logs and the
     * binocular message show slot + 1.
     */
    private final int[] variants = new int[SLOT_COUNT];
    private final int[] targetX = new int[SLOT_COUNT];
    private final int[] targetY = new int[SLOT_COUNT];
    private final int[] targetZ = new int[SLOT_COUNT];
    private final boolean[] loaded = new boolean[SLOT_COUNT];
    private final boolean[] programmed = new boolean[SLOT_COUNT];
    private boolean powered;
    private int phase;
    /**
     * -1 while no tube is selected; otherwise the slot being aimed, fired or cooled down.
     */
    private int activeSlot = -1;
    private long phaseStart;
    private float startYaw = NEUTRAL_YAW;
    private float startPitch = NEUTRAL_PITCH;
    private float targetYaw = NEUTRAL_YAW;
    private float targetPitch = NEUTRAL_PITCH;
    /**
     * Compared against FOOTPRINT_VERSION so migrateFootprint runs only until a save records the
     * current version.
     */
    private int footprintVersion;
    private UUID networkId;
    /**
     * Set while a launch ordered by launchFromBinocular is in flight; it lets that launch finish
     * without redstone power and stops it from chaining into further launches.
     */
    private boolean binocularLaunch;


    public OffensiveLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.OFFENSIVE_LAUNCHER_BLOCK_ENTITY.get(), pos, state);
    }

    public UUID networkId() {return this.networkId;}

    public void setNetworkId(UUID newNetworkId) {
        this.networkId = newNetworkId;
        // The network is told about the change before the sync, so SystemControl sees the new id
        // on the same tick.
        SystemControl.report(this);
        this.setChangedAndSync();
        LOGGER.info("Offensive launcher at {} joined defense network {}", this.f_58858_, newNetworkId);
    }

    public boolean loadMissile(MissileVariant variant) {
        // Fills the lowest empty tube first; returns false without changes when all eight are
        // loaded. Any target already programmed for that tube is kept.
        for (int i = 0; i < SLOT_COUNT; i++)
            if (!this.loaded[i]) {
                this.loaded[i] = true;
                this.variants[i] = variant.id();
                this.setChangedAndSync();
                LOGGER.info("Offensive launcher at {} loaded {} into tube {}", this.f_58858_, variant.m_7912_(), i + 1);
                return true;
            }
        return false;
    }

    public void setTarget(int slot, int x, int y, int z) {
        // Out-of-range slots are ignored. The tube does not have to be loaded, so a target can be
        // programmed before a missile goes in.
        if (slot < 0 || slot >= SLOT_COUNT) return;
        this.targetX[slot] = x;
        this.targetY[slot] = y;
        this.targetZ[slot] = z;
        this.programmed[slot] = true;
        this.setChangedAndSync();
        LOGGER.info("Offensive launcher at {} programmed tube {} for {}, {}, {}", this.f_58858_, slot + 1, x, y, z);
    }

    public void setPowered(boolean value) {
        if (this.powered == value) return;
        this.powered = value;
        // On losing power, the current eased pose is frozen as both start and target, so the
        // turret holds still instead of snapping. The angles are read before phase is cleared
        // because renderedYaw only interpolates in phase 1. A binocular launch keeps running.
        if (!this.powered && !this.binocularLaunch) {
            this.startYaw = this.renderedYaw(0.0f);
            this.startPitch = this.renderedPitch(0.0f);
            this.targetYaw = this.startYaw;
            this.targetPitch = this.startPitch;
            this.phase = 0;
            this.activeSlot = -1;
        }
        this.setChangedAndSync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, OffensiveLauncherBlockEntity launcher) {
        // The network checks only run on a ServerLevel. When SystemControl reports the launcher
        // disabled, any aim or cooldown is cancelled at the current pose and the tick ends before
        // redstone is read.
        if (level instanceof ServerLevel serverLevel) {
            launcher.migrateFootprint(serverLevel);
            SystemControl.tick(launcher);
            if (!SystemControl.enabled(launcher)) {
                if (launcher.phase != 0 || launcher.binocularLaunch) {
                    launcher.startYaw = launcher.renderedYaw(0.0f);
                    launcher.startPitch = launcher.renderedPitch(0.0f);
                    launcher.targetYaw = launcher.startYaw;
                    launcher.targetPitch = launcher.startPitch;
                    launcher.phase = 0;
                    launcher.activeSlot = -1;
                    launcher.binocularLaunch = false;
                    launcher.setChangedAndSync();
                }
                return;
            }
        }

        // The structure counts as powered if the controller or any ground-level part receives a signal.
        boolean structurePowered = level.m_276867_(pos);
        // Only offsets with y == 0 are checked, so signals reaching upper part blocks are ignored.
        if (!structurePowered) structurePowered = OffensiveLauncherBlock.partOffsets().stream().anyMatch(offset -> offset.m_123342_() == 0 && level.m_276867_(pos.m_121955_(offset)));
        launcher.setPowered(structurePowered);
        long time = level.m_46467_();
        // Unpowered launchers stay idle unless a binocular launch is in flight.
        if (!launcher.powered && !launcher.binocularLaunch) return;
        if (launcher.phase == 0) {
            launcher.beginNextLaunch(time);
            return;
        }
        long elapsed = time - launcher.phaseStart;
        // Aiming ends after AIM_TICKS; for example, with phaseStart 100 the shot happens on tick
        // 124. A cooldown from fire() ends COOLDOWN_TICKS later, and a powered launcher then
        // starts aiming the next ready tube at once.
        if ((launcher.phase == 1 && elapsed >= AIM_TICKS) || launcher.phase == 2) {
            launcher.fire();
        } else if (launcher.phase == 3 && elapsed >= COOLDOWN_TICKS) {
            launcher.phase = 0;
            launcher.activeSlot = -1;
            // A binocular launch stops after one missile and does not start the next programmed
            // tube.
            if (launcher.binocularLaunch) {
                launcher.binocularLaunch = false;
                launcher.setChangedAndSync();
            } else launcher.beginNextLaunch(time);
        }
    }

    // Fills in missing part blocks for launchers placed before the current footprint existed.
    private void migrateFootprint(ServerLevel serverLevel) {
        if (this.footprintVersion >= FOOTPRINT_VERSION) return;
        for (BlockPos offset : OffensiveLauncherBlock.partOffsets()) {
            BlockPos partPos = this.f_58858_.m_121955_(offset);
            // Positions already holding a part that points back at this controller are left alone.
            // Occupied positions that cannot be replaced are skipped rather than overwritten.
            if (serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                    && serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part && part.controllerPos().equals(this.f_58858_)) continue;
            if (!serverLevel.m_8055_(partPos).m_247087_()) continue;
            // Flag 3 updates neighbours and notifies clients; the new part then gets this
            // controller's position so it links back to it.
            serverLevel.m_7731_(partPos, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
            if (serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity placedPart) placedPart.setController(this.f_58858_);
        }
        this.footprintVersion = FOOTPRINT_VERSION;
        // Only marked for saving, not synced; the version field matters only on the server.
        this.m_6596_();
    }

    private boolean beginNextLaunch(long time) {
        // Picks the lowest slot that is both loaded and programmed; it returns false and leaves
        // the state untouched when none qualifies.
        for (int slot = 0; slot < SLOT_COUNT; slot++)
            if (this.loaded[slot] && this.programmed[slot]) {
                this.activeSlot = slot;
                // The eased pose at this moment becomes the start, so a new aim continues smoothly
                // from wherever the turret stands.
                this.startYaw = this.renderedYaw(0.0f);
                this.startPitch = this.renderedPitch(0.0f);
                // The yaw is aimed from the pitch pivot's world position at neutral offsets,
                // toward the centre of the target block. Target height plays no part: the pitch is
                // always LAUNCH_PITCH.
                Vec3 pivot = this.worldModelPosition(PITCH_PIVOT, 0.0f, 0.0f);
                double dx = this.targetX[slot] + 0.5 - pivot.f_82479_;
                double dz = this.targetZ[slot] + 0.5 - pivot.f_82481_;
                // atan2(dx, dz) in degrees; for example, dx = 10 and dz = 0 gives 90, and dx = 0
                // with dz = 10 gives 0.
                this.targetYaw = (float) (Mth.m_14136_(dx, dz) * 57.2957763671875);
                this.targetPitch = LAUNCH_PITCH;
                this.phase = 1;
                this.phaseStart = time;
                this.setChangedAndSync();
                return true;
            }
        return false;
    }

    public boolean launchFromBinocular(int x, int y, int z) {
        // Refused while the network is disabled, while any launch or cooldown is running, or
        // during another binocular launch.
        if (this.f_58857_ == null || !SystemControl.enabled(this) || this.phase != 0 || this.binocularLaunch) return false;
        for (int slot = 0; slot < SLOT_COUNT; slot++)
            if (this.loaded[slot]) {
                this.targetX[slot] = x;
                this.targetY[slot] = y;
                this.targetZ[slot] = z;
                this.programmed[slot] = true;
                this.binocularLaunch = true;
                if (!this.beginNextLaunch(this.f_58857_.m_46467_())) {
                    this.binocularLaunch = false;
                    return false;
                }
                LOGGER.info("Offensive launcher at {} received binocular target {}, {}, {} for tube {}", this.f_58858_, x, y, z, slot + 1);
                return true;
            }
        return false;
    }

    private void fire() {
        // If the level is missing, no tube is active, or the active tube was emptied during
        // aiming, the cycle returns to idle without a shot.
        if (!(this.f_58857_ instanceof ServerLevel serverLevel) || this.activeSlot < 0 || !this.loaded[this.activeSlot]) {
            this.phase = 0;
            this.activeSlot = -1;
            return;
        }
        // The target angles are used, not the eased ones, because aiming has finished by now. The
        // spawn point sits 0.35 blocks past the tube mouth along the launch direction.
        Vec3 direction = this.renderedDirection(this.targetYaw, this.targetPitch);
        Vec3 spawn = this.worldModelPosition(TUBE_EXITS[this.activeSlot], this.targetYaw, this.targetPitch).m_82549_(direction.m_82490_(0.35));
        GuidedMissileEntity missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), serverLevel);
        missile.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        missile.configureVariant(MissileVariant.byId(this.variants[this.activeSlot]));
        missile.configureTarget(this.targetX[this.activeSlot], this.targetY[this.activeSlot], this.targetZ[this.activeSlot]);
        missile.configureDefenseNetwork(this.networkId);
        missile.initializeOffensiveLauncherEjection(direction);
        // The tube is emptied and unprogrammed only when the level accepts the missile. If it
        // refuses, the tube keeps its missile and target and can be tried again after the cooldown
        // below.
        if (serverLevel.m_7967_(missile)) {
            ModNetwork.sendCameraImpulse(serverLevel, spawn, 0.9f, 22, 64.0);
            this.loaded[this.activeSlot] = false;
            this.programmed[this.activeSlot] = false;
            serverLevel.m_5594_(null, this.f_58858_, MissilesMod.LAUNCH_SOUND.get(), SoundSource.BLOCKS, 8.0f, 1.0f);
            serverLevel.m_8767_(MissilesMod.WHITE_MISSILE_SMOKE.get(), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 70, 0.5, 0.5, 0.5, 0.13);
            serverLevel.m_8767_(MissilesMod.ORANGE_MISSILE_SMOKE.get(), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 35, 0.3, 0.3, 0.3, 0.10);
            LOGGER.info("Offensive launcher at {} fired tube {}", this.f_58858_, this.activeSlot + 1);
        }
        // Cooldown starts whether or not the spawn succeeded.
        this.phase = 3;
        this.phaseStart = this.f_58857_.m_46467_();
        this.setChangedAndSync();
    }

    public float renderedYaw(float partialTick) {
        // Outside the aiming phase the pose is simply the stored target; this is also how the
        // frozen pose from setPowered is kept.
        if (this.phase != 1 || this.f_58857_ == null) return this.targetYaw;
        // Progress runs 0..1 over AIM_TICKS ticks and includes partialTick for smooth client
        // frames; the clamp holds the angle at its target past the end.
        float progress = Mth.m_14036_((this.f_58857_.m_46467_() - this.phaseStart + partialTick) / AIM_TICKS, 0.0f, 1.0f);
        // Smoothstep easing over the aiming phase.
        progress = progress * progress * (3.0f - (2.0f * progress));
        // The yaw difference is wrapped before scaling, so the turret turns the short way. Going
        // from -52.84 to 170, the raw 222.84 becomes -137.16, and the turret ends at -190, the
        // same heading as 170.
        return this.startYaw + (Mth.m_14177_(this.targetYaw - this.startYaw) * progress);
    }

    public float renderedPitch(float partialTick) {
        if (this.phase != 1 || this.f_58857_ == null) return this.targetPitch;
        float progress = Mth.m_14036_((this.f_58857_.m_46467_() - this.phaseStart + partialTick) / AIM_TICKS, 0.0f, 1.0f);
        progress = progress * progress * (3.0f - (2.0f * progress));
        // Pitch needs no wrapping and interpolates linearly between start and target with the
        // eased progress.
        return Mth.m_14179_(progress, this.startPitch, this.targetPitch);
    }

    /**
     * Both offsets are in radians relative to the neutral pose. Pitch is negated, so LAUNCH_PITCH
     * 45 gives (26.51 - 45) degrees, about -0.3227 radians.
     */
    public float yawOffsetRadians(float partialTick) {return (this.renderedYaw(partialTick) - NEUTRAL_YAW) * ((float) Math.PI / 180.0f);}

    public float pitchOffsetRadians(float partialTick) {return (NEUTRAL_PITCH - this.renderedPitch(partialTick)) * ((float) Math.PI / 180.0f);}

    public boolean loaded(int slot) {return slot >= 0 && slot < SLOT_COUNT && this.loaded[slot];}

    public int loadedMissileCount() {
        int count = 0;
        for (boolean occupied : this.loaded) if (occupied) count++;
        return count;
    }

    public boolean programmed(int slot) {return slot >= 0 && slot < SLOT_COUNT && this.programmed[slot];}

    /**
     * These getters clamp the slot instead of rejecting it, so -1 reads tube 0 and 9 reads tube 7.
     */
    public MissileVariant variant(int slot) {return MissileVariant.byId(this.variants[Mth.m_14045_(slot, 0, SLOT_COUNT - 1)]);}

    public int targetX(int slot) {return this.targetX[Mth.m_14045_(slot, 0, SLOT_COUNT - 1)];}

    public int targetY(int slot) {return this.targetY[Mth.m_14045_(slot, 0, SLOT_COUNT - 1)];}

    public int targetZ(int slot) {return this.targetZ[Mth.m_14045_(slot, 0, SLOT_COUNT - 1)];}

    public static Vec3 tubeExit(int slot) {return TUBE_EXITS[Mth.m_14045_(slot, 0, SLOT_COUNT - 1)];}

    /**
     * The neutral barrel direction is tilted about PITCH_AXIS first and then turned about the
     * vertical axis, matching the order in transformedModelPosition.
     */
    public Vec3 renderedDirection(float yaw, float pitch) {
        float yawRadians = (yaw - NEUTRAL_YAW) * ((float) Math.PI / 180.0f);
        float pitchRadians = (NEUTRAL_PITCH - pitch) * ((float) Math.PI / 180.0f);
        return rotateYaw(rotateAxis(NEUTRAL_DIRECTION, PITCH_AXIS, pitchRadians), yawRadians).m_82541_();
    }

    public Vec3 transformedModelPosition(Vec3 position, float yaw, float pitch) {
        float yawRadians = (yaw - NEUTRAL_YAW) * ((float) Math.PI / 180.0f);
        float pitchRadians = (NEUTRAL_PITCH - pitch) * ((float) Math.PI / 180.0f);
        // Pitch rotates about PITCH_PIVOT first, then yaw about YAW_PIVOT; each pivot is
        // subtracted before its rotation and added back after. At the neutral angles both
        // rotations are identity.
        Vec3 pitched = rotateAxis(position.m_82546_(PITCH_PIVOT), PITCH_AXIS, pitchRadians).m_82549_(PITCH_PIVOT);
        return rotateYaw(pitched.m_82546_(YAW_PIVOT), yawRadians).m_82549_(YAW_PIVOT);
    }

    private Vec3 worldModelPosition(Vec3 position, float yaw, float pitch) {
        // Scaling is applied after the rotations and before the offset to the block position plus
        // MODEL_TRANSLATION, so pivots and tube exits stay in unscaled model units.
        Vec3 transformed = this.transformedModelPosition(position, yaw, pitch).m_82490_(MODEL_SCALE);
        return transformed.m_82520_(this.f_58858_.m_123341_() + MODEL_TRANSLATION.f_82479_,
                this.f_58858_.m_123342_() + MODEL_TRANSLATION.f_82480_,
                this.f_58858_.m_123343_() + MODEL_TRANSLATION.f_82481_);
    }

    private static Vec3 rotateYaw(Vec3 value, float angle) {
        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);
        // Rotation about the Y axis; for a 90 degree angle, (1, 0, 0) maps to (0, 0, -1) and the
        // height is unchanged.
        return new Vec3(value.f_82479_ * cosine + value.f_82481_ * sine, value.f_82480_, -value.f_82479_ * sine + value.f_82481_ * cosine);
    }

    // Rodrigues' rotation of value around axis.
    private static Vec3 rotateAxis(Vec3 value, Vec3 axis, float angle) {
        Vec3 normalized = axis.m_82541_();
        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);
        // The axis is normalized first, so a PITCH_AXIS that is not quite unit length still gives
        // a pure rotation.
        return value.m_82490_(cosine).m_82549_(normalized.m_82537_(value).m_82490_(sine)).m_82549_(normalized.m_82490_(normalized.m_82526_(value) * (1.0 - cosine)));
    }

    @Override
    public Component m_5446_() {return Component.m_237115_("screen.missiles.offensive_launcher");}

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {return new OffensiveLauncherMenu(containerId, inventory, this);}

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Phase, timing and both pose angle pairs are saved so a launch in progress survives
        // reloads and reaches clients through the update tag.
        tag.m_128379_("Powered", this.powered);
        tag.m_128405_("Phase", this.phase);
        tag.m_128405_("ActiveSlot", this.activeSlot);
        tag.m_128356_("PhaseStart", this.phaseStart);
        tag.m_128350_("StartYaw", this.startYaw);
        tag.m_128350_("StartPitch", this.startPitch);
        tag.m_128350_("TargetYaw", this.targetYaw);
        tag.m_128350_("TargetPitch", this.targetPitch);
        tag.m_128405_("FootprintVersion", this.footprintVersion);
        tag.m_128379_("BinocularLaunch", this.binocularLaunch);
        // Marks saves made with this rotation state, so the loader can tell them from older saves
        // that lack it.
        tag.m_128405_("RotationStateVersion", 1);
        if (this.networkId != null) tag.m_128362_("DefenseNetwork", this.networkId);
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            CompoundTag tube = new CompoundTag();
            tube.m_128379_("Loaded", this.loaded[slot]);
            MissileVariant variant = MissileVariant.byId(this.variants[slot]);
            CompoundTag missileData = new CompoundTag();
            missileData.m_128379_("Programmed", this.programmed[slot]);
            missileData.m_128405_("TargetX", this.targetX[slot]);
            missileData.m_128405_("TargetY", this.targetY[slot]);
            missileData.m_128405_("TargetZ", this.targetZ[slot]);
            // Each tube stores its variant by name, and its programmed flag and target sit in a
            // sub-compound keyed by that variant's nbtKey.
            tube.m_128359_("MissileType", variant.m_7912_());
            tube.m_128365_(variant.nbtKey(), missileData);
            tag.m_128365_("Tube" + slot, tube);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.powered = tag.m_128471_("Powered");
        this.phase = tag.m_128451_("Phase");
        this.activeSlot = tag.m_128451_("ActiveSlot");
        this.phaseStart = tag.m_128454_("PhaseStart");
        this.startYaw = tag.m_128457_("StartYaw");
        // Pitches missing from the tag fall back to neutral. Missing yaws read as 0 instead, and
        // the version check below covers that case for idle launchers.
        this.startPitch = tag.m_128441_("StartPitch") ? tag.m_128457_("StartPitch") : NEUTRAL_PITCH;
        this.targetYaw = tag.m_128457_("TargetYaw");
        this.targetPitch = tag.m_128441_("TargetPitch") ? tag.m_128457_("TargetPitch") : NEUTRAL_PITCH;
        this.footprintVersion = tag.m_128451_("FootprintVersion");
        this.binocularLaunch = tag.m_128471_("BinocularLaunch");
        // Older saves without rotation state are reset to the neutral pose when idle.
        if (!tag.m_128441_("RotationStateVersion") && !this.powered && this.phase == 0) {
            this.startYaw = NEUTRAL_YAW;
            this.startPitch = NEUTRAL_PITCH;
            this.targetYaw = NEUTRAL_YAW;
            this.targetPitch = NEUTRAL_PITCH;
            this.binocularLaunch = false;
        }
        this.networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            CompoundTag tube = tag.m_128469_("Tube" + slot);
            this.loaded[slot] = tube.m_128471_("Loaded");
            // 8 = string tag, 10 = compound tag; older tubes store a numeric variant and flat data.
            MissileVariant variant = tube.m_128425_("MissileType", 8) ? MissileVariant.bySerializedName(tube.m_128461_("MissileType")) : MissileVariant.byId(tube.m_128451_("Variant"));
            // When no compound sits under the variant's key, the fields are read straight from the
            // tube tag, which matches the older flat layout.
            CompoundTag missileData = tube.m_128425_(variant.nbtKey(), 10) ? tube.m_128469_(variant.nbtKey()) : tube;
            this.variants[slot] = variant.id();
            this.programmed[slot] = missileData.m_128471_("Programmed");
            this.targetX[slot] = missileData.m_128451_("TargetX");
            this.targetY[slot] = missileData.m_128451_("TargetY");
            this.targetZ[slot] = missileData.m_128451_("TargetZ");
        }
    }

    private void setChangedAndSync() {
        this.m_6596_();
        // Sending the block update with flag 3 makes clients request getUpdatePacket, whose tag
        // comes from the full save, so every field written above is synced.
        if (this.f_58857_ != null) this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    @Override
    public AABB getRenderBoundingBox() {return new AABB(this.f_58858_).m_82400_(8.0).m_82363_(0.0, 8.0, 0.0);}

    @Override
    public CompoundTag m_5995_() {return this.m_187482_();}

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {return ClientboundBlockEntityDataPacket.m_195640_(this);}

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // The client applies the packet through the normal load path, so rendering sees the same
        // phase, timing and angles as the server.
        if (packet.m_131708_() != null) this.m_142466_(packet.m_131708_());
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket m_58483_() {return this.getUpdatePacket();}
}
