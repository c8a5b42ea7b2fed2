/*
 * Server-side block entity for a defense radar that is the controller of a multiblock launcher.
 * Each server tick first migrates the launcher-part footprint once, up to FOOTPRINT_VERSION. Then,
 * if the radar belongs to a defense network, every fourth game tick it scans a box around itself
 * for hostile guided missiles and reports each one to DefenseNetworkCoordinator. The network id
 * and footprint version are saved to NBT, and the same data is sent to clients through the update
 * tag and packet. rotationDegrees derives the dish angle from game time, and hasRotatingHitboxAt
 * uses that angle to decide whether a part position collides.
 */
package me.lanralio.missiles.block.entity;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.RadarBlock;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class RadarBlockEntity extends BlockEntity {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The block's box is inflated by this amount on every side, so the search box is 1025 blocks
     * wide along each axis.
     */
    private static final double DETECTION_RANGE = 512.0;
    /**
     * Compared with the saved footprintVersion. A radar loaded with a lower value, including 0
     * when the key is missing, re-runs migrateFootprint once.
     */
    private static final int FOOTPRINT_VERSION = 3;

    /**
     * Null means the radar is in no network, and the threat scan is skipped.
     */
    private UUID networkId;
    private int footprintVersion;

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.RADAR_BLOCK_ENTITY.get(), pos, state);
    }

    public UUID networkId() {
        return networkId;
    }

    /**
     * Marks the block entity changed and pushes a block update, so clients receive the new id
     * through the update packet.
     */
    public void setNetworkId(UUID newNetworkId) {
        this.networkId = newNetworkId;
        this.setChangedAndSync();
        LOGGER.info("Defense radar at {} joined defense network {}", this.f_58858_, newNetworkId);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadarBlockEntity radar) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Runs before the network check, so radars with no network are migrated too. After the
        // first run it returns at once.
        radar.migrateFootprint(serverLevel);

        // The low two bits of the game time must be zero, so the scan runs on ticks 100 and 104
        // but not on 101 to 103.
        if (radar.networkId == null || (level.m_46467_() & 3L) != 0L) {
            return;
        }

        AABB search = new AABB(pos).m_82400_(DETECTION_RANGE);
        // Keeps only live missiles that have a target. Interceptors and SAM_VL_MICA missiles are
        // excluded. Missiles with no network pass, and only missiles tagged with this radar's own
        // network are dropped.
        List<GuidedMissileEntity> threats = serverLevel.m_6443_(
                GuidedMissileEntity.class,
                search,
                missile -> missile.m_6084_()
                && missile.hasTarget()
                && !missile.isDefenseInterceptor()
                && missile.missileVariant() != MissileVariant.SAM_VL_MICA
                && (missile.defenseNetworkId() == null || !missile.defenseNetworkId().equals(radar.networkId)));

        for (GuidedMissileEntity threat : threats) {
            // Every qualifying missile is reported again on each scan, every four ticks, for as
            // long as it stays in range.
            DefenseNetworkCoordinator.reportThreat(serverLevel, radar.networkId, threat.m_20148_(), level.m_46467_());
        }
    }

    /**
     * Runs two passes and then stamps the version. The first removes stale parts; the second fills
     * in the current footprint.
     */
    private void migrateFootprint(ServerLevel serverLevel) {
        if (footprintVersion >= FOOTPRINT_VERSION) {
            return;
        }

        // Remove launcher parts owned by this radar that lie outside the current footprint.
        for (int y = 0; y <= 8; y++) {
            // Covers a 9 by 9 by 9 box above and around the radar: y from 0 to 8, x and z from -4
            // to 4.
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    BlockPos offset = new BlockPos(x, y, z);
                    BlockPos partPos = this.f_58858_.m_121955_(offset);
                    // Positions in the current footprint and blocks that are not launcher parts
                    // are left alone.
                    if (RadarBlock.partOffsets().contains(offset) || !serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())) {
                        continue;
                    }
                    // Only parts whose controller is this radar are removed, so parts belonging to
                    // a neighbouring radar survive.
                    if (serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part && part.controllerPos().equals(this.f_58858_)) {
                        serverLevel.m_7471_(partPos, false);
                    }
                }
            }
        }

        for (BlockPos offset : RadarBlock.partOffsets()) {
            BlockPos partPos = this.f_58858_.m_121955_(offset);
            // A part already at the offset and controlled by this radar needs no work.
            if (serverLevel.m_8055_(partPos).m_60713_(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get())
                    && serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part
                    && part.controllerPos().equals(this.f_58858_)) {
                continue;
            }
            // New parts are placed only where the current block can be replaced. Occupied
            // positions stay as they are.
            if (serverLevel.m_8055_(partPos).m_247087_()) {
                // Flag 3 both notifies neighbours and sends the change to clients. The new part is
                // then bound to this radar as its controller.
                serverLevel.m_7731_(partPos, MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK.get().m_49966_(), 3);
                if (serverLevel.m_7702_(partPos) instanceof DefenseLauncherPartBlockEntity part) {
                    part.setController(this.f_58858_);
                }
            }
        }

        // Stamped after both passes, so later ticks skip the migration.
        this.footprintVersion = FOOTPRINT_VERSION;
        this.m_6596_();
    }

    /**
     * Layers up to 3 above the radar always collide. Above that, the offset is rotated into the
     * dish frame. The dish is an ellipse centred 6.25 up, with half-width 4 (the square root of
     * 16) and half-height 3, a thickness of 0.85 either side, and a 1.10 tolerance. Example at
     * angle 0 for x=4, y=6, z=0: forward is 0 and right is 4, so 16/16 + 0.25²/9 ≈ 1.007 and it
     * collides. At 90° forward is 4, so it does not.
     */
    public boolean hasRotatingHitboxAt(BlockPos partPos) {
        double x = partPos.m_123341_() - this.f_58858_.m_123341_();
        double z = partPos.m_123343_() - this.f_58858_.m_123343_();
        int y = partPos.m_123342_() - this.f_58858_.m_123342_();
        if (y <= 3) {
            return true;
        }

        double angle = rotationDegrees(0.0F) * ((float) Math.PI / 180.0F);
        double forward = x * Math.sin(angle) + z * Math.cos(angle);
        double right = x * Math.cos(angle) - z * Math.sin(angle);
        double dishY = y + 0.5 - 6.25;
        double ellipsoid = (right * right) / 16.0 + (dishY * dishY) / 9.0;
        return Math.abs(forward) <= 0.85 && ellipsoid <= 1.10;
    }

    /**
     * Turns 1.8 degrees per tick, one turn every 200 ticks; at game time 250 it returns 450 % 360
     * = 90. partialTick smooths rendering between ticks, and with no level the angle is 0.
     */
    public float rotationDegrees(float partialTick) {
        if (this.f_58857_ == null) {
            return 0.0F;
        }
        return (float) ((this.f_58857_.m_46467_() + (double) partialTick) * 1.8 % 360.0);
    }

    private void setChangedAndSync() {
        this.m_6596_();
        if (this.f_58857_ != null) {
            // Passing the same old and new state makes the level send this block entity's update
            // packet without changing the block.
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public AABB getRenderBoundingBox() {
        // Grows 6 blocks sideways and 1 vertically, then extends 10 blocks upward, so the tall
        // dish is not culled while the radar block itself is off screen.
        return new AABB(this.f_58858_).m_82377_(6.0, 1.0, 6.0).m_82363_(0.0, 10.0, 0.0);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.networkId != null) {
            // Written only when set, so load can tell "no network" from a real id.
            tag.m_128362_("DefenseNetwork", this.networkId);
        }
        tag.m_128405_("FootprintVersion", this.footprintVersion);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null;
        // A tag without this key reads as 0, which makes the next tick run migrateFootprint.
        this.footprintVersion = tag.m_128451_("FootprintVersion");
    }

    @Override
    public CompoundTag m_5995_() {
        // Chunk-load sync carries the same fields as the saved data, minus metadata.
        return this.m_187482_();
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            // Applies the received fields through the normal load path.
            this.m_142466_(tag);
        }
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket m_58483_() {
        return this.getUpdatePacket();
    }
}
