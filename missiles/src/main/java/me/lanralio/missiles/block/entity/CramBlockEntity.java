/*
 * Runs a CRAM turret. Each server tick it checks SystemControl, keeps or picks a
 * GuidedMissileEntity target reserved through DefenseNetworkCoordinator, turns yaw and pitch
 * toward a lead point, spools up over 20 ticks and fires rounds while ammunition lasts. sync()
 * writes aim, spool, firing and warning to a tag and sends it to clients tracking the chunk. On
 * the client, loading that tag records the angles drawn so far and the receive time, so rendering
 * blends to the new angles over two ticks. Reservations are released when the target is dropped,
 * the network changes or the entity is removed.
 */
package me.lanralio.missiles.block.entity;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.CramBlock;
import me.lanralio.missiles.block.CramGeometry;
import me.lanralio.missiles.client.ClientWeaponDebris;
import me.lanralio.missiles.client.sound.ClientCramSounds;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.defense.CramTargeting;
import me.lanralio.missiles.defense.DefenseCoverage;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.CramRoundEntity;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;

/** Server-authoritative CRAM turret state; the renderer reads the synchronized aim. */
public final class CramBlockEntity extends BlockEntity {
    /**
     * reload adds one 600-round box, capped at 1,200, so an empty turret needs two boxes to be
     * full.
     */
    public static final int CAPACITY = 1_200;
    public static final int BOX_ROUNDS = 600;
    private int ammunition = CAPACITY;
    private UUID networkId;
    private UUID targetId;
    private int spoolTicks;
    private boolean firing;
    private boolean warning;
    private float yaw;
    private float pitch;
    private float previousYaw;
    private float previousPitch;
    private float spin;
    private float previousSpin;
    /**
     * Level time at the last tag load; renderedYaw and renderedPitch blend from the previous to
     * the current angles over the two ticks after it.
     */
    private long syncTime;
    /**
     * Integer.MIN_VALUE never equals a rounded 5-degree step, so the first shapeAt call always
     * builds the shape map.
     */
    private int collisionYaw = Integer.MIN_VALUE;
    private int collisionPitch = Integer.MIN_VALUE;
    private Map<BlockPos, VoxelShape> collision = Map.of();

    public CramBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.CRAM_BLOCK_ENTITY.get(), pos, state);
        // Takes its starting yaw from the block's FACING property, negated, and copies it to
        // previousYaw so the first frame does not blend from zero.
        yaw = -state.m_61143_(CramBlock.FACING).m_122435_();
        previousYaw = yaw;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CramBlockEntity turret) {
        if (level instanceof ServerLevel server) turret.tickDefense(server);
    }

    public static void clientTick(Level ignoredLevel, BlockPos ignoredPos, BlockState ignoredState, CramBlockEntity turret) {
        turret.previousSpin = turret.spin;
        // Spin speed scales with spool. At spoolTicks 20 the barrels turn 90 degrees per tick, at
        // 10 they turn 45, and the result is wrapped below 360.
        turret.spin = (turret.spin + 90 * turret.spoolTicks / 20F) % 360;
        // Sounds and casing effects run only on the physical client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientCramSounds.ensure(turret);
            ClientWeaponDebris.casings(turret);
        });
    }

    private void tickDefense(ServerLevel server) {
        SystemControl.tick(this);
        // While disabled, the reservation is released and firing, warning and spool are cleared.
        // It syncs only if one of them was set, so an idle disabled turret sends no packets.
        if (!SystemControl.enabled(this)) {
            clearTarget(server);
            if (firing || warning || spoolTicks > 0) { firing = false; warning = false; spoolTicks = 0; sync(); }
            return;
        }
        Vec3 center = Vec3.m_82512_(f_58858_);
        GuidedMissileEntity target = updateTarget(server);
        boolean oldWarning = warning;
        boolean oldFiring = firing;
        int oldSpool = spoolTicks;
        float oldYaw = yaw;
        float oldPitch = pitch;
        // Warning holds while a target is locked. Without one it carries over from the last tick,
        // except on the scan tick, where it is worked out again below. Adding f_58858_.m_121878_()
        // to the game time shifts which tick out of every five is the scan tick, by a value taken
        // from the block position.
        warning = target != null
            || (networkId != null && oldWarning
                && (server.m_46467_() + f_58858_.m_121878_()) % 5 != 0);
        // On a scan tick with no warning, the turret raises one if any missile the network tracks
        // is hostile and passes DefenseCoverage.contains with 256 for its position and 128 for its
        // target position.
        if (!warning && networkId != null && (server.m_46467_() + f_58858_.m_121878_()) % 5 == 0) {
            for (UUID tracked : DefenseNetworkCoordinator.trackedTargets(
                    server, networkId, server.m_46467_())) {
                if (server.m_8791_(tracked) instanceof GuidedMissileEntity missile
                        && CramTargeting.hostile(missile, networkId)
                        && DefenseCoverage.contains(center, missile.m_20182_(), 256)
                        && DefenseCoverage.contains(
                        center, missile.targetPosition(), 128)) {
                    warning = true;
                    break;
                }
            }
        }
        // Reset each tick, so firing is true only on ticks where fire() ran.
        firing = false;
        boolean inhibited = isRedstoneInhibited();
        if (target != null && ammunition > 0 && !inhibited) {
            // Spool climbs by one per tick to 20 while engaging and drains by two otherwise. A
            // full spool-up takes 20 ticks; a full spin-down takes 10.
            spoolTicks = Math.min(20, spoolTicks + 1);
            var desired = CramTargeting.aim(f_58858_, yaw, pitch, target.m_20182_(), target.m_20184_());
            // Yaw and pitch move toward the desired aim in steps of 18 and 10, so a large turn
            // spans several ticks.
            yaw = Mth.m_14148_(yaw, desired.yaw(), 18);
            pitch = Mth.m_14121_(pitch, desired.pitch(), 10);
            var muzzle = muzzle();
            var lead = CramTargeting.lead(muzzle, target.m_20182_(), target.m_20184_());
            // Fires only at full spool, when the barrel direction lines up with the muzzle-to-lead
            // vector and CramTargeting finds nothing blocking that path.
            if (spoolTicks == 20 && CramTargeting.aligned(CramGeometry.direction(yaw, pitch), lead.m_82546_(muzzle))
                && CramTargeting.obstruction(server, muzzle, lead, f_58858_) == null) {
                firing = true;
                fire(server, muzzle, lead);
            }
        } else spoolTicks = Math.max(0, spoolTicks - 2);
        // Syncs on even ticks when aim, spool or firing changed. It also syncs on any tick when
        // warning or firing flips, or when spool has just reached zero. Other spool or firing
        // changes only call m_6596_, so steady slewing sends packets on even ticks only.
        if (((server.m_46467_() & 1) == 0
                && (yaw != oldYaw || pitch != oldPitch || firing || spoolTicks != oldSpool))
                || warning != oldWarning || firing != oldFiring
                || (spoolTicks != oldSpool && spoolTicks == 0)) sync();
        else if (firing || spoolTicks != oldSpool) m_6596_();
    }

    /**
     * The current target is kept only if its UUID still resolves to a GuidedMissileEntity,
     * tryReserveCram renews its reservation, and, on scan ticks, canTrack still passes. On a scan
     * tick with no target, it searches within 160 for threatening missiles. These are sorted by
     * squared distance to their own target point, so the closest to impact comes first and UUID
     * breaks ties. It takes the first one that can be both reserved and tracked.
     */
    private GuidedMissileEntity updateTarget(ServerLevel server) {
        long time = server.m_46467_();
        boolean scanning = (time + f_58858_.m_121878_()) % 5 == 0;
        GuidedMissileEntity target = targetId == null ? null : server.m_8791_(targetId) instanceof GuidedMissileEntity missile ? missile : null;
        if (target == null
            || !DefenseNetworkCoordinator.tryReserveCram(
                server, networkId, target.m_20148_(), f_58858_, time)
            || (scanning && !canTrack(server, target))) {
            clearTarget(server);
            target = null;
        }
        if (target == null && scanning && ammunition > 0 && !isRedstoneInhibited() && SystemControl.enabled(this)) {
            Vec3 center = Vec3.m_82512_(f_58858_);
            target = server.m_6443_(GuidedMissileEntity.class, DefenseCoverage.search(center, 160),
                    missile -> CramTargeting.threatening(missile, center, networkId)).stream()
                    .sorted(Comparator.<GuidedMissileEntity>comparingDouble(missile -> missile.m_20182_().m_82557_(missile.targetPosition()))
                        .thenComparing(Entity::m_20148_))
                    .filter(missile -> {
                        if (!DefenseNetworkCoordinator.tryReserveCram(
                                server, networkId, missile.m_20148_(), f_58858_, time)) {
                            return false;
                        }
                        // A missile that is reserved but can't be tracked is released at once, so
                        // this turret doesn't hold a reservation it won't use.
                        if (canTrack(server, missile)) return true;
                        DefenseNetworkCoordinator.releaseCram(
                            server, networkId, missile.m_20148_(), f_58858_);
                        return false;
                    })
                .findFirst().orElse(null);
            // Stays null after a failed search, so the next scan tick searches again.
            targetId = target == null ? null : target.m_20148_();
        }
        return target;
    }
    /**
     * True only on a server level, while m_58901_() is false, with ammunition, with no other
     * target held, for a threatening missile, with the system enabled and with no redstone
     * inhibition.
     */
    public boolean canReserve(GuidedMissileEntity target) {
        return f_58857_ instanceof ServerLevel && !m_58901_() && ammunition > 0
            && (targetId == null || targetId.equals(target.m_20148_()))
            && CramTargeting.threatening(target, Vec3.m_82512_(f_58858_), networkId)
            && SystemControl.enabled(this) && !isRedstoneInhibited();
    }
    /**
     * Tests the missile at the ideal aim rather than the current barrel angles, so a target that
     * still needs the barrel to turn counts as trackable.
     */
    private boolean canTrack(ServerLevel server, GuidedMissileEntity target) {
        var desired = CramTargeting.aim(f_58858_, yaw, pitch, target.m_20182_(), target.m_20184_());
        var origin = muzzle(desired.yaw(), desired.pitch());
        var lead = CramTargeting.lead(origin, target.m_20182_(), target.m_20184_());
        return CramTargeting.aligned(CramGeometry.direction(desired.yaw(), desired.pitch()), lead.m_82546_(origin))
            && CramTargeting.obstruction(server, origin, lead, f_58858_) == null;
    }
    /**
     * With no level, the turret counts as inhibited; otherwise it is inhibited by a true m_276867_
     * at the block itself or at any CramBlock offset.
     */
    private boolean isRedstoneInhibited() {
        if (f_58857_ == null || f_58857_.m_276867_(f_58858_)) return true;
        for (var offset : CramBlock.offsets())
            if (f_58857_.m_276867_(f_58858_.m_121955_(offset))) return true;
        return false;
    }
    private void clearTarget(ServerLevel server) {
        DefenseNetworkCoordinator.releaseCram(server, networkId, targetId, f_58858_);
        targetId = null;
    }
    private void fire(ServerLevel server, Vec3 origin, Vec3 target) {
        Vec3 forward = CramGeometry.direction(yaw, pitch);
        // Fires at most two rounds per call, stopping when ammunition runs out. Each direction
        // gets a per-axis jitter of 0.010 times a value from m_188583_, is normalized, and is
        // scaled to 8. Ammunition drops only for rounds whose m_7967_ call returns true.
        for (int index = 0; index < 2 && ammunition > 0; index++) {
            Vec3 spread = forward.m_82520_(
                server.f_46441_.m_188583_() * 0.010,
                server.f_46441_.m_188583_() * 0.010,
                server.f_46441_.m_188583_() * 0.010).m_82541_();
            var round = new CramRoundEntity(MissilesMod.CRAM_ROUND.get(), server);
            // Each round spawns 0.30 ahead of the muzzle along the barrel and is given the
            // distance from the muzzle to the lead point.
            round.m_146884_(origin.m_82549_(forward.m_82490_(0.30)));
            round.configure(f_58858_, networkId, spread.m_82490_(8.0), origin.m_82554_(target));
            if (server.m_7967_(round)) ammunition--;
        }
        server.m_8767_(ParticleTypes.f_123744_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.015, 0.015, 0.015, 0);
    }
    private Vec3 muzzle() {
        return muzzle(yaw, pitch);
    }
    /**
     * Rotates the model-space MUZZLE point by the given angles and then moves it to the block's
     * horizontal center at its base height.
     */
    private Vec3 muzzle(float aimYaw, float aimPitch) {
        return CramGeometry.transform(CramGeometry.MUZZLE, aimYaw, aimPitch)
            .m_82520_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_(), f_58858_.m_123343_() + 0.5);
    }

    public int ammunition() { return ammunition; }
    public boolean firing() { return firing; }
    public boolean warning() { return warning; }
    public UUID networkId() { return networkId; }
    public void setNetworkId(UUID value) {
        // The old reservation is released before the id changes, because releaseCram takes the
        // network id.
        if (f_58857_ instanceof ServerLevel server) clearTarget(server);
        networkId = value;
        SystemControl.report(this);
        targetId = null;
        sync();
    }

    @Override
    public void m_7651_() {
        if (f_58857_ instanceof ServerLevel server) clearTarget(server);
        super.m_7651_();
    }

    public boolean reload() {
        // For example, at 900 rounds a reload gives 1,200 (capped); at 1,200 it returns false and
        // changes nothing.
        if (ammunition >= CAPACITY) return false;
        ammunition = Math.min(CAPACITY, ammunition + BOX_ROUNDS);
        sync();
        return true;
    }

    public float renderedYaw(float partialTick) {
        // On the client, mixed rises from 0 to 1 over the two ticks after syncTime; half a tick
        // after a sync it is 0.25. Everywhere else it is 1, which gives the current angle.
        float mixed = f_58857_ != null && f_58857_.f_46443_
            ? Mth.m_14036_((f_58857_.m_46467_() - syncTime + partialTick) / 2F, 0, 1) : 1;
        return Mth.m_14189_(mixed, previousYaw, yaw);
    }
    public float renderedPitch(float partialTick) {
        float mixed = f_58857_ != null && f_58857_.f_46443_
            ? Mth.m_14036_((f_58857_.m_46467_() - syncTime + partialTick) / 2F, 0, 1) : 1;
        return Mth.m_14179_(mixed, previousPitch, pitch);
    }
    public float renderedSpin(float partialTick) {
        return previousSpin + Mth.m_14177_(spin - previousSpin) * partialTick;
    }

    public VoxelShape shapeAt(BlockPos position) {
        // Angles are rounded to 5-degree steps, and the map is rebuilt only when a step changes.
        // For example, yaw 47 rounds to step 9 and builds shapes at 45.
        int nextYaw = Math.round(yaw / 5F);
        int nextPitch = Math.round(pitch / 5F);
        if (nextYaw != collisionYaw || nextPitch != collisionPitch) {
            collision = CramGeometry.shapes(
                m_58900_().m_61143_(CramBlock.FACING),
                nextYaw * 5, nextPitch * 5);
            collisionYaw = nextYaw;
            collisionPitch = nextPitch;
        }
        // Looks up the position relative to the turret block; positions not in the map get
        // Shapes.m_83040_().
        return collision.getOrDefault(position.m_121996_(f_58858_), Shapes.m_83040_());
    }

    /**
     * Besides m_6596_, sends the update packet to every player tracking the turret's chunk.
     */
    private void sync() {
        m_6596_();
        if (f_58857_ instanceof ServerLevel server) {
            PacketDistributor.TRACKING_CHUNK.with(() -> server.m_46745_(f_58858_))
                .send(getUpdatePacket());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Ammunition", ammunition);
        tag.m_128350_("Yaw", yaw);
        tag.m_128350_("Pitch", pitch);
        tag.m_128405_("Spool", spoolTicks);
        tag.m_128379_("Firing", firing);
        tag.m_128379_("Warning", warning);
        if (networkId != null) tag.m_128362_("DefenseNetwork", networkId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Takes the currently drawn angles before overwriting them, so the blend starts from where
        // the turret was last drawn.
        float oldYaw = renderedYaw(0);
        float oldPitch = renderedPitch(0);
        super.m_142466_(tag);
        // Ammunition defaults to CAPACITY when absent and is clamped to 0..1,200. Pitch is clamped
        // to -5..85 and spool to 0..20, so stored values outside these ranges are pulled back in.
        ammunition = Mth.m_14045_(tag.m_128441_("Ammunition") ? tag.m_128451_("Ammunition") : CAPACITY, 0, CAPACITY);
        yaw = tag.m_128457_("Yaw");
        pitch = Mth.m_14036_(tag.m_128457_("Pitch"), -5, 85);
        spoolTicks = Mth.m_14045_(tag.m_128451_("Spool"), 0, 20);
        firing = tag.m_128471_("Firing");
        warning = tag.m_128471_("Warning");
        // Unlike the console, a missing tag leaves the turret with no network.
        networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null;
        previousYaw = oldYaw;
        previousPitch = oldPitch;
        syncTime = f_58857_ == null ? 0 : f_58857_.m_46467_();
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public ClientboundBlockEntityDataPacket m_58483_() { return getUpdatePacket(); }
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        if (packet.m_131708_() != null) m_142466_(packet.m_131708_());
    }
    /**
     * Widens the render box by 4, 5 and 4 blocks so the turret model isn't culled while it extends
     * past its own block.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82377_(4, 5, 4); }
}
