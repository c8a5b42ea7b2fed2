/*
 * Keeps the state of a radar controller block (the defense network it has joined, whether it is
 * running, and its rotation angle), saves that state and syncs it to clients. Each server tick it
 * first rebuilds its multi-block footprint once, then asks SystemControl whether it is enabled,
 * and a change freezes or restarts the rotation. While it is running and has joined a network, it
 * searches for missiles within range on a staggered ten-tick schedule. It reports each missile to
 * DefenseNetworkCoordinator as a contact, and reports some of them as threats as well.
 */
package me.lanralio.missiles.block.entity;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.RadarBlock;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.defense.DefenseCoverage;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class RadarBlockEntity extends BlockEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Radius in blocks, used both for the coarse search box and for the exact
     * DefenseCoverage.contains check, so the two always agree.
     */
    private static final double DETECTION_RANGE = 1024.0;
    /**
     * A stored footprintVersion below this makes migrateFootprint run once. New entities start at
     * 0, so they run it on their first tick.
     */
    private static final int FOOTPRINT_VERSION = 3;
    /**
     * Null means the radar has not joined a network; both scanning() and the scan in serverTick
     * require a value.
     */
    private UUID networkId;
    private int footprintVersion;
    /**
     * Defaults to true, and load reads a missing tag as true, so the radar runs unless it was
     * explicitly saved as stopped.
     */
    private boolean operational = true;
    /**
     * Angle frozen at the last on/off switch; while running, the rotation continues from it.
     */
    private float pausedAngle;
    /**
     * Level time of the last on/off switch; rotationDegrees measures elapsed spin from here.
     */
    private long rotationAnchor;

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.RADAR_BLOCK_ENTITY.get(), pos, state);
    }

    public UUID networkId() {
        return networkId;
    }

    public boolean scanning() {
        return operational && networkId != null;
    }

    public void setNetworkId(UUID newNetworkId) {
        networkId = newNetworkId;
        // Reports to SystemControl, then marks the entity changed and pushes the new id to
        // clients, so scanning() gives the same answer on both sides.
        SystemControl.report(this);
        setChangedAndSync();
        LOGGER.info("Defense radar at {} joined defense network {}", f_58858_, newNetworkId);
    }

    public static void serverTick(
        Level level,
        BlockPos pos,
        BlockState state,
        RadarBlockEntity radar
    ) {
        // Migration, control and scanning happen only on a server level; on a client this tick
        // does nothing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        radar.migrateFootprint(serverLevel);
        SystemControl.tick(radar);
        boolean active = SystemControl.enabled(radar);
        // pausedAngle is captured while operational still holds the old value, so the angle stays
        // continuous. Example: with the radar running from anchor 100 at angle 0, a stop at time
        // 150 freezes it at 90 degrees (50 × 1.8), and a later restart resumes from 90.
        if (active != radar.operational) {
            radar.pausedAngle = radar.rotationDegrees(0.0F);
            radar.rotationAnchor = level.m_46467_();
            radar.operational = active;
            radar.setChangedAndSync();
        }
        if (!active) {
            return;
        }
        // Each radar scans every 10 ticks, staggered by its position
        if (
            radar.networkId == null
            || (level.m_46467_() + pos.m_121878_()) % 10L != 0L
        ) {
            return;
        }
        // The coarse box only narrows the entity query. The predicate then keeps missiles that
        // pass m_6084_ and that contains() accepts for the same centre and range.
        AABB search = DefenseCoverage.search(
            Vec3.m_82512_(pos),
            DETECTION_RANGE
        );
        List<GuidedMissileEntity> missiles = serverLevel.m_6443_(
            GuidedMissileEntity.class,
            search,
            missile -> missile.m_6084_()
                && DefenseCoverage.contains(
                    Vec3.m_82512_(pos),
                    missile.m_20182_(),
                    DETECTION_RANGE
                )
        );
        // Every detected missile counts as a contact, including interceptors and missiles from
        // this radar's own network.
        for (GuidedMissileEntity missile : missiles) {
            DefenseNetworkCoordinator.reportContact(
                serverLevel,
                radar.networkId,
                missile.m_20148_(),
                level.m_46467_()
            );
            // A threat must have a target, must not be an interceptor or SAM_VL_MICA, and must not
            // belong to this network. A null defenseNetworkId never equals the id, so such a
            // missile passes this check.
            if (
                missile.hasTarget()
                && !missile.isDefenseInterceptor()
                && missile.missileVariant() != MissileVariant.SAM_VL_MICA
                && !radar.networkId.equals(missile.defenseNetworkId())
            ) {
                DefenseNetworkCoordinator.reportThreat(
                    serverLevel,
                    radar.networkId,
                    missile.m_20148_(),
                    level.m_46467_()
                );
            }
        }
    }

    /**
     * Runs only until footprintVersion reaches FOOTPRINT_VERSION, then stores the new version and
     * marks the entity changed so later ticks skip it. The first pass searches a 9×9×9 box (y
     * 0..8, x and z -4..4) and removes launcher parts linked to this radar whose offset is no
     * longer listed in partOffsets. The second pass restores any missing listed parts.
     */
    private void migrateFootprint(ServerLevel serverLevel) {
        if (footprintVersion >= FOOTPRINT_VERSION) {
            return;
        }
        for (int y = 0; y <= 8; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    // The offset is relative to the radar, so it can be compared directly with
                    // partOffsets.
                    BlockPos offset = new BlockPos(x, y, z);
                    BlockPos partPos = f_58858_.m_121955_(offset);
                    if (
                        !RadarBlock.partOffsets().contains(offset)
                        && serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                        && serverLevel.m_7702_(partPos) instanceof
                            DefenseLauncherPartBlockEntity part
                        && part.controllerPos().equals(f_58858_)
                    ) {
                        // Removes a part that still points at this radar but lies outside the
                        // current footprint.
                        serverLevel.m_7471_(partPos, false);
                    }
                }
            }
        }
        for (BlockPos offset : RadarBlock.partOffsets()) {
            BlockPos partPos = f_58858_.m_121955_(offset);
            if (
                serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                && serverLevel.m_7702_(partPos) instanceof
                    DefenseLauncherPartBlockEntity part
                && part.controllerPos().equals(f_58858_)
            ) {
                // A part already linked to this radar is left as it is.
                continue;
            }
            // An offset whose block fails m_247087_ keeps that block and gets no part, yet the
            // version is still raised below.
            if (!serverLevel.m_8055_(partPos).m_247087_()) {
                continue;
            }
            // Places a fresh part and links its block entity back to this radar's position.
            serverLevel.m_7731_(
                partPos,
                MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(),
                3
            );
            if (
                serverLevel.m_7702_(partPos) instanceof
                    DefenseLauncherPartBlockEntity part
            ) {
                part.setController(f_58858_);
            }
        }
        footprintVersion = FOOTPRINT_VERSION;
        m_6596_();
    }

    /**
     * Offsets up to 3 above the radar always count as solid. Higher ones count only inside a thin
     * rotating ellipse: x and z are rotated by the current angle into depth and lateral axes, and
     * a point hits when |depth| ≤ 0.85 and lateral²/16 + (y+0.5-6.25)²/9 ≤ 1.1. Example at angle
     * 0: offset (2,6,0) gives depth 0 and profile 0.25+0.007, so true; offset (0,6,2) gives depth
     * 2, so false.
     */
    public boolean hasRotatingHitboxAt(BlockPos partPos) {
        double x = partPos.m_123341_() - f_58858_.m_123341_();
        double z = partPos.m_123343_() - f_58858_.m_123343_();
        int y = partPos.m_123342_() - f_58858_.m_123342_();
        if (y <= 3) {
            return true;
        }
        // 0.017453292 is pi/180, converting degrees to radians.
        double angle = rotationDegrees(0.0F) * 0.017453292F;
        double depth = x * Math.sin(angle) + z * Math.cos(angle);
        double lateral = x * Math.cos(angle) - z * Math.sin(angle);
        double vertical = y + 0.5 - 6.25;
        double profile = lateral * lateral / 16.0 + vertical * vertical / 9.0;
        return Math.abs(depth) <= 0.85 && profile <= 1.1;
    }

    /**
     * Spins at 1.8 degrees per tick from rotationAnchor, with partialTick added for smooth
     * rendering, and wraps with % 360. Example: paused 90, 10 ticks elapsed, partial 0.5 gives 90
     * + 10.5 × 1.8 = 108.9. Without a level it returns 0.
     */
    public float rotationDegrees(float partialTick) {
        if (f_58857_ == null) {
            return 0.0F;
        }
        return operational
            ? (float) ((pausedAngle
                + (f_58857_.m_46467_() - rotationAnchor + (double) partialTick)
                    * 1.8)
                % 360.0)
            : pausedAngle;
    }

    /**
     * Marks the entity for saving and sends a block update with identical old and new state, which
     * is what makes the client receive the update packet.
     */
    private void setChangedAndSync() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(
                f_58858_,
                m_58900_(),
                m_58900_(),
                3
            );
        }
    }

    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_)
            .m_82377_(6.0, 1.0, 6.0)
            .m_82363_(0.0, 10.0, 0.0);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (networkId != null) {
            tag.m_128362_("DefenseNetwork", networkId);
        }
        tag.m_128405_("FootprintVersion", footprintVersion);
        tag.m_128379_("Operational", operational);
        tag.m_128350_("PausedAngle", pausedAngle);
        tag.m_128356_("RotationAnchor", rotationAnchor);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        networkId = tag.m_128403_("DefenseNetwork")
            ? tag.m_128342_("DefenseNetwork")
            : null;
        footprintVersion = tag.m_128451_("FootprintVersion");
        // A missing Operational key reads as true, matching the field default.
        operational = !tag.m_128441_("Operational")
            || tag.m_128471_("Operational");
        pausedAngle = tag.m_128457_("PausedAngle");
        rotationAnchor = tag.m_128454_("RotationAnchor");
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(
        Connection connection,
        ClientboundBlockEntityDataPacket packet
    ) {
        // Feeds the packet's tag through the same load method, so the client gets network id,
        // running state and angle; a null tag leaves the client state unchanged.
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    @Nullable
    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        // The same packet getUpdatePacket builds.
        return getUpdatePacket();
    }
}
