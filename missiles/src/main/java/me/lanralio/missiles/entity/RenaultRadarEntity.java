/*
 * A drivable radar truck built from one parent entity and a set of part entities that give it
 * per-part hitboxes. On the server each tick reads the rider's controls and runs TruckDynamics for
 * terrain, drive and suspension. It then moves the hull through VehicleCollision and writes pose,
 * speed, gear and health into synced data. The client never simulates: it feeds those synced
 * values into VehicleAnimation smoothers and steps its position toward server updates. Each server
 * tick also advances the radar sweep when CommandNetworkData enables this node, and every ten
 * ticks it reports missiles in range to DefenseNetworkCoordinator. The network id and health carry
 * over between the entity, its saved tag and its inventory item.
 */
package me.lanralio.missiles.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.ClientTruckEffects;
import me.lanralio.missiles.client.sound.ClientRadarSounds;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.command.EquipmentGeometry;
import me.lanralio.missiles.command.SystemNode;
import me.lanralio.missiles.defense.DefenseCoverage;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.item.MonitorLinkItem;
import me.lanralio.missiles.menu.CommandMenu;
import me.lanralio.missiles.vehicle.RenaultGeometry;
import me.lanralio.missiles.vehicle.Sx2190Geometry;
import me.lanralio.missiles.vehicle.TruckDynamics;
import me.lanralio.missiles.vehicle.VehicleAnimation;
import me.lanralio.missiles.vehicle.VehicleCollision;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * Parent of the multipart vehicle; its own box is a small stub, and the real hull comes from the
 * part entities held in parts.
 */
public final class RenaultRadarEntity extends Entity {
    /**
     * Written by the server every tick from dynamics; on the client chassisPitch() reads the
     * visual[5] smoother fed from this value instead of reading it directly.
     */
    private static final EntityDataAccessor<Float> CHASSIS_PITCH =
            SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CHASSIS_ROLL =
            SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Body pitch, roll and support are written only on even ticks, so the client smoothers target
     * them over two ticks.
     */
    private static final EntityDataAccessor<Float> BODY_PITCH =
            SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BODY_ROLL =
            SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Gear index copied from dynamics.gear() each server tick.
     */
    private static final EntityDataAccessor<Integer> GEAR =
            SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SUPPORT =
            SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);

    /** Terrain, drivetrain and suspension state of the truck. */
    private final TruckDynamics dynamics = new TruckDynamics();
    /**
     * The previous* values are captured at the start of each tick, before any update, so the
     * server-side getters can blend last tick's value into this tick's with a partial factor.
     */
    private float previousBodyPitch;
    private float previousBodyRoll;
    private float previousSupport;
    /**
     * The server's previous chassis pitch and roll come from dynamics, not from the synced copies.
     */
    private float previousChassisPitch;
    private float previousChassisRoll;
    /** Client-only smoothing for the replicated pose values, so they glide
     *  instead of stepping on each update. */
    private final VehicleAnimation[] visual = {
        new VehicleAnimation(false), new VehicleAnimation(false), new VehicleAnimation(false),
        new VehicleAnimation(false), new VehicleAnimation(true),
        new VehicleAnimation(false), new VehicleAnimation(false)
    };
    public int gear() { return f_19804_.m_135370_(GEAR); }
    /**
     * Index map of visual: 0 body pitch, 1 body roll, 2 support, 3 steering, 4 radar (the only
     * smoother built with true), 5 chassis pitch, 6 chassis roll.
     */
    public float bodyPitch(float partial) {
        // Client returns the smoothed value; server interpolates from the value captured at tick
        // start to the current synced one.
        return m_9236_().f_46443_ ? visual[0].value(partial) : Mth.m_14179_(partial, previousBodyPitch, f_19804_.m_135370_(BODY_PITCH));
    }
    public float bodyRoll(float partial) {
        return m_9236_().f_46443_ ? visual[1].value(partial) : Mth.m_14179_(partial, previousBodyRoll, f_19804_.m_135370_(BODY_ROLL));
    }
    public float support(float partial) {
        return m_9236_().f_46443_ ? visual[2].value(partial) : Mth.m_14179_(partial, previousSupport, f_19804_.m_135370_(SUPPORT));
    }

    /**
     * On the server these read the live dynamics state rather than the synced copies.
     */
    public float chassisPitch(float partial) { return m_9236_().f_46443_ ? visual[5].value(partial) : Mth.m_14179_(partial, previousChassisPitch, dynamics.chassisPitch()); }
    public float chassisRoll(float partial) { return m_9236_().f_46443_ ? visual[6].value(partial) : Mth.m_14179_(partial, previousChassisRoll, dynamics.chassisRoll()); }

    /**
     * Applies chassis pitch and roll to the local point, rotates it by yaw, then offsets it by the
     * entity position; partial 1 means the current tick's pose.
     */
    public Vec3 wheelPoint(Vec3 local) { return Sx2190Geometry.rotate(TruckDynamics.chassisPose(local, chassisPitch(1), chassisRoll(1)), m_146908_()).m_82549_(m_20182_()); }

    /** World position of a point carried by the moving cab body. */
    public Vec3 bodyPoint(Vec3 local) { return wheelPoint(TruckDynamics.pose(local, bodyPitch(1), bodyRoll(1))); }

    /**
     * Inverse of bodyPoint: subtracts the position, rotates by negative yaw, undoes the chassis
     * pose, then undoes the body pose, in the reverse order of bodyPoint.
     */
    private Vec3 bodyLocal(Vec3 world) { return TruckDynamics.unpose(TruckDynamics.chassisUnpose(Sx2190Geometry.rotate(world.m_82546_(m_20182_()), -m_146908_()), chassisPitch(1), chassisRoll(1)), bodyPitch(1), bodyRoll(1)); }
    /**
     * Used directly as the length of the horizontal motion vector each tick, and zeroed when a
     * move is clipped sideways.
     */
    private static final EntityDataAccessor<Float> SPEED = SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> STEERING = SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Kept within 0 to 100; defined as 100, clamped to 1 to 100 on load or restore, and the truck
     * breaks at 0.
     */
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RPM = SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Index 0 is the part with null geometry; the rest follow RenaultGeometry.PARTS in order, so
     * ids map to parts in that same order.
     */
    private RenaultRadarPartEntity[] parts;
    /**
     * Random for each new entity and replaced on load; setNetworkId accepts null, so callers check
     * for null.
     */
    private UUID networkId = UUID.randomUUID();
    /**
     * Client-side copy of the network id, read by networkId() on the client.
     */
    private static final EntityDataAccessor<Optional<UUID>> NETWORK =
        SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Sweep angle in degrees, advanced by 1.8 per active unblocked tick: 200 ticks give a full 360
     * turn.
     */
    private static final EntityDataAccessor<Float> RADAR =
        SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> ACTIVE =
        SynchedEntityData.m_135353_(RenaultRadarEntity.class, EntityDataSerializers.f_135035_);
    private float previousRadar;

    /**
     * Holds 24 squared, 576; it is passed unchanged to DefenseCoverage.search,
     * DefenseCoverage.contains and SystemNode.
     */
    public static final double DETECTION_RANGE = 24.0D * 24.0D;
    /** Guards against the same damage source hitting more than once in a
     *  tick, since several part hitboxes overlap the vehicle. */
    private DamageSource lastDamageSource;
    /**
     * Starts at Long.MIN_VALUE so the first hit can never match the duplicate check.
     */
    private long lastDamageTick = Long.MIN_VALUE;
    /**
     * Throttle and steering input lie in -1 to 1 and are cleared after ten ticks without input.
     */
    private float throttle;
    private float steeringInput;
    private boolean brake;
    /**
     * World time of the last setControls call.
     */
    private long lastInputTime;
    private float previousSteering;

    /** Client-smoothed steering, decoupled from the raw synced value. */
    private float clientSteering;
    /** Wheel roll (degrees). */
    private float wheelRotation;
    /**
     * Previous wheel angle, used by wheelRotation() for interpolation.
     */
    private float previousWheelRotation;

    public RenaultRadarEntity(EntityType<? extends RenaultRadarEntity> type, Level level) {
        super(type, level);
        // Applies the step setting read back by getStepHeight() during moves.
        m_274367_(1.0F);
        // parts must exist before the id is set, otherwise the m_20234_ override would skip
        // numbering them.
        parts = createParts();
        // Reserves one id for the parent plus one per part. With the counter at 100 and 8 parts,
        // getAndAdd(9) returns 100, the parent gets 101 and the parts 102 to 109.
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
        // m_8097_ ran inside super(...) and left NETWORK empty; networkId is initialised by this
        // point, so it is published here.
        f_19804_.m_135381_(NETWORK, Optional.of(networkId));
        // Places the part boxes at the spawn position straight away.
        updateParts();
    }

    private RenaultRadarPartEntity[] createParts() {
        List<RenaultRadarPartEntity> result = new ArrayList<>();
        // The first part carries null geometry; the rest each wrap one RenaultGeometry part.
        result.add(new RenaultRadarPartEntity(this, null));
        for (EquipmentGeometry.Part part : RenaultGeometry.PARTS) {
            result.add(new RenaultRadarPartEntity(this, part));
        }
        return result.toArray(RenaultRadarPartEntity[]::new);
    }

    @Override
    protected void m_8097_() {
        // Defaults: a level pose, radar active, full health and an empty network until the
        // constructor or load fills it.
        f_19804_.m_135372_(CHASSIS_PITCH, 0.0F);
        f_19804_.m_135372_(CHASSIS_ROLL, 0.0F);
        f_19804_.m_135372_(BODY_PITCH, 0.0F);
        f_19804_.m_135372_(BODY_ROLL, 0.0F);
        f_19804_.m_135372_(GEAR, 0);
        f_19804_.m_135372_(SUPPORT, 0.0F);
        f_19804_.m_135372_(NETWORK, Optional.empty());
        f_19804_.m_135372_(RADAR, 0.0F);
        f_19804_.m_135372_(ACTIVE, true);
        f_19804_.m_135372_(SPEED, 0.0F);
        f_19804_.m_135372_(STEERING, 0.0F);
        f_19804_.m_135372_(HEALTH, 100.0F);
        f_19804_.m_135372_(RPM, 0.0F);
    }

    public float speed() { return f_19804_.m_135370_(SPEED); }
    public float health() { return f_19804_.m_135370_(HEALTH); }
    public float rpm() { return f_19804_.m_135370_(RPM); }
    /**
     * Client blends toward the smoothed clientSteering, server toward the synced STEERING value,
     * both from previousSteering.
     */
    public float steering(float partial) { return Mth.m_14179_(partial, previousSteering, m_9236_().f_46443_ ? clientSteering : f_19804_.m_135370_(STEERING)); }
    /**
     * The change since last tick goes through Mth.m_14177_ before being scaled by partial.
     */
    public float wheelRotation(float partial) { return previousWheelRotation + Mth.m_14177_(wheelRotation - previousWheelRotation) * partial; }
    /**
     * NaN or infinite input is dropped whole, so controls and timestamp stay as they were. The
     * recorded world time lets the tick treat input older than ten ticks as released.
     */
    public void setControls(float forward, float turn, boolean braking) { if (!Float.isFinite(forward) || !Float.isFinite(turn)) return; throttle = Mth.m_14036_(forward, -1.0F, 1.0F); steeringInput = Mth.m_14036_(turn, -1.0F, 1.0F); brake = braking; lastInputTime = m_9236_().m_46467_(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Snapshot every interpolated value before this tick changes it.
        previousChassisPitch = dynamics.chassisPitch();
        previousChassisRoll = dynamics.chassisRoll();
        previousBodyPitch = f_19804_.m_135370_(BODY_PITCH);
        previousBodyRoll = f_19804_.m_135370_(BODY_ROLL);
        previousSupport = f_19804_.m_135370_(SUPPORT);
        previousSteering = m_9236_().f_46443_ ? clientSteering : f_19804_.m_135370_(STEERING);
        previousWheelRotation = wheelRotation;
        previousRadar = f_19804_.m_135370_(RADAR);
        // Client branch: smooth and interpolate only, with no physics, then return.
        if (m_9236_().f_46443_) {
            // Seed the smoothers with the synced values on the first client tick.
            if (f_19797_ == 1) {
                visual[0].target(f_19804_.m_135370_(BODY_PITCH), 1);
                visual[1].target(f_19804_.m_135370_(BODY_ROLL), 1);
                visual[2].target(f_19804_.m_135370_(SUPPORT), 1);
                visual[5].target(f_19804_.m_135370_(CHASSIS_PITCH), 1);
                visual[6].target(f_19804_.m_135370_(CHASSIS_ROLL), 1);
                visual[3].target(f_19804_.m_135370_(STEERING), 1);
                visual[4].target(f_19804_.m_135370_(RADAR), 1);
            }
            // All seven smoothers advance once per tick, whether or not a new target arrived.
            for (VehicleAnimation animation : visual) animation.tick();
            clientSteering = visual[3].value(1);
            if (f_19797_ == 1) previousSteering = clientSteering; // fresh view: start at the current steering
            // Moves 1/lerpSteps of the remaining gap each tick. With 3 steps from x=0 to 9 the
            // truck sits at 3, then 6, then 9.
            if (lerpSteps > 0) {
                m_6034_(m_20185_() + (lerpX - m_20185_()) / lerpSteps, m_20186_() + (lerpY - m_20186_()) / lerpSteps, m_20189_() + (lerpZ - m_20189_()) / lerpSteps);
                m_146922_(m_146908_() + Mth.m_14177_(lerpYaw - m_146908_()) / lerpSteps);
                // Rebuilds the stub box at the new position.
                m_20011_(m_142242_());
                lerpSteps--;
            }
            // Client spins the wheels from synced speed: speed / radius radians converted to
            // degrees. Speed 0.5 with radius 0.5 gives about 57.3 degrees per tick. Java % keeps
            // the sign, so reversing yields values down to -360.
            wheelRotation = (wheelRotation + (float) (speed() / RenaultGeometry.WHEEL_RADIUS * 57.295776F)) % 360;
            updateParts();
            // DistExecutor keeps client-only classes from loading on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientTruckEffects.tick(this));
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientRadarSounds.ensure(this));
            return;
        }
        // Releases the controls and applies the brake when the controller is not a Player or input
        // is more than ten ticks old.
        if (!(m_6688_() instanceof Player) || m_9236_().m_46467_() - lastInputTime > 10) { throttle = 0; steeringInput = 0; brake = true; }
        // The final argument is the throttle when nonzero, otherwise the current synced speed.
        dynamics.terrain(this, RenaultGeometry.WHEELS, RenaultGeometry.WHEEL_RADIUS, RenaultGeometry.APPROACH_REACH, throttle != 0 ? throttle : speed());
        f_19804_.m_135381_(CHASSIS_PITCH, dynamics.chassisPitch());
        f_19804_.m_135381_(CHASSIS_ROLL, dynamics.chassisRoll());
        // 0.68 is also the divisor in the yaw step below, so turn rate scales with speed relative
        // to it.
        float speed = dynamics.drive(speed(), throttle, brake, m_6688_() != null, 0.68F);
        // Steering moves toward steeringInput*28, giving a range of ±28, through Mth.m_14121_ with
        // 5 as the last argument.
        float steering = Mth.m_14121_(f_19804_.m_135370_(STEERING), steeringInput * 28, 5);
        f_19804_.m_135381_(STEERING, steering);
        // While m_20096_() is false the drive result is discarded and the synced speed decays by
        // 0.5% per tick.
        if (!m_20096_()) { speed = speed() * 0.995F; }
        float previousYaw = m_146908_();
        // Yaw changes only while m_20096_() is true. Full lock (28) at speed 0.68 turns 2.8
        // degrees per tick and half speed turns 1.4; negative speed reverses the direction.
        m_146922_(m_146908_() - (m_20096_() ? 1 : 0) * steering / 28 * 2.8F * (speed / 0.68F));
        m_20011_(m_142242_());
        // The turn is reverted if any hull or wheel box would then overlap something solid, so the
        // truck cannot pivot into a wall.
        if (!hasClearance()) { m_146922_(previousYaw); m_20011_(m_142242_()); }
        Vec3 forward = Sx2190Geometry.rotate(new Vec3(0, 0, speed), m_146908_());
        // -0.04 while m_20096_() is true, otherwise the downward motion so far minus 0.08.
        double vertical = m_20096_() ? -0.04 : Math.min(0, m_20184_().f_82480_) - 0.08;
        // A positive terrainRise lifts the motion, e.g. 0.3, when it exceeds the computed value.
        vertical = Math.max(vertical, dynamics.terrainRise() > 0 ? dynamics.terrainRise() : vertical);
        // The reduced speed is what gets synced for next tick; this tick's forward vector is
        // already built. Sinking is limited to -0.1.
        if (m_20069_()) { speed *= 0.8F; vertical = Math.max(vertical, -0.1); }
        // Kept so wheel rotation can use the distance actually moved after collision.
        Vec3 previous = m_20182_();
        m_20334_(forward.f_82479_, vertical, forward.f_82481_);
        m_6478_(MoverType.SELF, m_20184_());
        // f_19862_ is set by the m_6478_ override when the horizontal motion was clipped, which
        // stops the truck.
        if (f_19862_) speed = 0;
        // Vertical motion is dropped once m_20096_() is true.
        if (m_20096_()) m_20256_(m_20184_().m_82542_(1, 0, 1));
        f_19804_.m_135381_(SPEED, speed);
        f_19804_.m_135381_(RPM, dynamics.rpm());
        f_19804_.m_135381_(GEAR, dynamics.gear());
        dynamics.suspension(this, RenaultGeometry.WHEELS, speed, steering);
        // body attitude is synced every other tick; the client smoother
        // interpolates between updates
        if ((f_19797_ & 1) == 0) {
            f_19804_.m_135381_(BODY_PITCH, dynamics.pitch()); f_19804_.m_135381_(BODY_ROLL, dynamics.roll());
            f_19804_.m_135381_(SUPPORT, dynamics.support());
        }
        // Server wheel spin uses the clipped distance moved times the sign of speed, so a blocked
        // truck's wheels stop.
        wheelRotation = (wheelRotation + (float) (previous.m_82554_(m_20182_()) * Math.signum(speed) / RenaultGeometry.WHEEL_RADIUS * 57.295776F)) % 360;
        tickRadar();
        updateParts();
    }

    /** Recompute part hitboxes after any movement. */
    private void updateParts() { if (parts != null) for (RenaultRadarPartEntity part : parts) part.updateBounds(); }
    /**
     * Refreshes boxes first, then keeps only parts whose m_5829_() is true.
     */
    public List<AABB> collisionBoxes() { updateParts(); return Arrays.stream(parts).filter(Entity::m_5829_).map(Entity::m_20191_).toList(); }
    /**
     * Union of the stub box with every collision box; m_6921_ grows it by 0.5.
     */
    public AABB hullBounds() { AABB bounds = m_20191_(); for (AABB box : collisionBoxes()) bounds = bounds.m_82367_(box); return bounds; }
    /** Wheel boxes inclined with the chassis pitch and roll. */
    private List<AABB> wheelBoxes() { return TruckDynamics.wheelBoxes(RenaultGeometry.WHEELS, RenaultGeometry.WHEEL_RADIUS, m_146908_(), chassisPitch(1), chassisRoll(1), m_20182_()); }
    /** Detailed per-part hull plus the suspended wheels for this turn's pose. */
    private List<AABB> physicsBoxes() {
        // Passes 0, 0 where tickRadar passes body pitch and roll, so these boxes do not follow the
        // cab tilt.
        List<AABB> hull = new ArrayList<>(RenaultGeometry.PHYSICS_PARTS.stream()
            .map(part -> RenaultGeometry.bounds(part, m_146908_(), radarRotation(1), steering(1), 0, 0, support(1), chassisPitch(1), chassisRoll(1), m_20182_())).toList());
        hull.addAll(wheelBoxes());
        return hull;
    }
    /** True when no hull or wheel box overlaps anything solid. */
    public boolean hasClearance() { for (AABB box : physicsBoxes()) if (!m_9236_().m_45756_(this, box.m_82406_(1.0E-5))) return false; return true; }
    /**
     * Replaces the default move with a clip against every hull and wheel box at once.
     */
    @Override public void m_6478_(MoverType mover, Vec3 movement) {
        // The plain move is used while parts is still null during construction, or when f_19794_
        // is set.
        if (parts == null || f_19794_) { super.m_6478_(mover, movement); return; }
        List<AABB> hull = physicsBoxes();
        // Gathers obstacles once over the union of all boxes, stretched by the motion, raised by
        // the step height and padded by 0.06.
        AABB swept = hull.stream().reduce(m_20191_(), AABB::m_82367_).m_82369_(movement).m_82363_(0, getStepHeight(), 0).m_82400_(0.06);
        List<VoxelShape> obstacles = new ArrayList<>(m_9236_().m_183134_(this, swept));
        m_9236_().m_186434_(this, swept).forEach(obstacles::add);
        // The world border shape is added only when the swept box reaches it.
        if (m_9236_().m_6857_().m_187566_(this, swept)) obstacles.add(m_9236_().m_6857_().m_61946_());
        Vec3 clipped = VehicleCollision.collide(movement, hull, wheelBoxes(), obstacles, getStepHeight(), m_20096_());
        m_146884_(m_20182_().m_82549_(clipped));
        // A clip larger than 1e-7 on x or z counts as a horizontal collision.
        f_19862_ = Math.abs(movement.f_82479_ - clipped.f_82479_) > 1.0E-7 || Math.abs(movement.f_82481_ - clipped.f_82481_) > 1.0E-7;
        // f_201939_ is set only when downward motion was clipped.
        f_19863_ = Math.abs(movement.f_82480_ - clipped.f_82480_) > 1.0E-7; f_201939_ = f_19863_ && movement.f_82480_ < 0;
        // Support is tested with the boxes at the new position, since physicsBoxes() is read again
        // after the move.
        m_289603_(VehicleCollision.supported(physicsBoxes(), obstacles), clipped);
        AABB original = m_20191_();
        // Runs m_20101_ once per part box by temporarily swapping the entity box. finally restores
        // the original box even on exception or an early return when m_213877_() turns true.
        try { for (AABB box : collisionBoxes()) { m_20011_(box); m_20101_(); if (m_213877_()) return; } } finally { m_20011_(original); }
    }
    /**
     * Position and yaw changes both refresh the part boxes so hitboxes never lag the parent.
     */
    @Override public void m_6034_(double x, double y, double z) { super.m_6034_(x, y, z); updateParts(); }
    @Override public void m_146922_(float yaw) { super.m_146922_(yaw); updateParts(); }
    /**
     * Parts take id+1 onward, keeping the contiguous range reserved in the constructor.
     */
    @Override public void m_20234_(int id) { super.m_20234_(id); if (parts != null) for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1); }

    @Override public boolean isMultipartEntity() { return true; }
    @Override public RenaultRadarPartEntity[] getParts() { return parts; }

    /**
     * May return null on either side when no network is set.
     */
    public UUID networkId() { return m_9236_().f_46443_ ? f_19804_.m_135370_(NETWORK).orElse(null) : networkId; }
    public void setNetworkId(UUID value) {
        networkId = value;
        // report() does nothing on the client, so only the server updates CommandNetworkData here.
        f_19804_.m_135381_(NETWORK, Optional.ofNullable(value));
        report();
    }

    public boolean radarActive() { return f_19804_.m_135370_(ACTIVE); }
    /**
     * Server blends by the wrapped difference so a sweep crossing 360 does not interpolate
     * backward.
     */
    public float radarRotation(float partial) {
        return m_9236_().f_46443_ ? visual[4].value(partial)
            : previousRadar + Mth.m_14177_(f_19804_.m_135370_(RADAR) - previousRadar) * partial;
    }

    /** Retarget the client smoothers whenever a synced pose value arrives. */
    @Override public void m_7350_(EntityDataAccessor<?> key) { super.m_7350_(key); if (!m_9236_().f_46443_ || visual == null) return; if (key == CHASSIS_PITCH) visual[5].target(f_19804_.m_135370_(CHASSIS_PITCH), 1); else if (key == CHASSIS_ROLL) visual[6].target(f_19804_.m_135370_(CHASSIS_ROLL), 1); else if (key == BODY_PITCH) visual[0].target(f_19804_.m_135370_(BODY_PITCH), 2); else if (key == BODY_ROLL) visual[1].target(f_19804_.m_135370_(BODY_ROLL), 2); else if (key == SUPPORT) visual[2].target(f_19804_.m_135370_(SUPPORT), 2); else if (key == STEERING) visual[3].target(f_19804_.m_135370_(STEERING), 1); else if (key == RADAR) visual[4].target(f_19804_.m_135370_(RADAR), 1); }

    /**
     * Publishes this truck as a SystemNode keyed by its UUID, with status SCANNING or STANDBY from
     * ACTIVE. Server only.
     */
    private void report() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        CommandNetworkData.get(serverLevel).report(serverLevel, new SystemNode(
            m_20148_(), networkId, serverLevel.m_46472_().m_135782_(),
            SystemNode.Kind.RENAULT, m_20182_(), m_19879_(), DETECTION_RANGE,
            0, true, true, radarActive() ? "SCANNING" : "STANDBY"));
    }

    /**
     * The enabled state comes from CommandNetworkData every tick and is mirrored into ACTIVE for
     * clients.
     */
    private void tickRadar() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        boolean active = CommandNetworkData.get(serverLevel).enabled(m_20148_(), networkId);
        f_19804_.m_135381_(ACTIVE, active);
        if (active) {
            float old = f_19804_.m_135370_(RADAR);
            // Steps the sweep first, then tests each radar-group part at the new angle.
            f_19804_.m_135381_(RADAR, (old + 1.8F) % 360);
            // undo the sweep step if any radar part would hit something
            for (EquipmentGeometry.Part part : RenaultGeometry.PARTS) {
                if (!part.group().equals("radar")) continue;
                AABB box = RenaultGeometry.bounds(part, m_146908_(), f_19804_.m_135370_(RADAR),
                    steering(1), bodyPitch(1), bodyRoll(1), support(1), chassisPitch(1), chassisRoll(1), m_20182_()).m_82406_(1.0E-5);
                // Any blocked radar box restores the previous angle, so the sweep pauses against
                // an obstacle.
                if (!serverLevel.m_45756_(this, box)) { f_19804_.m_135381_(RADAR, old); break; }
            }
        }
        // Refreshes the network node every 20 ticks even while inactive.
        if (f_19797_ % 20 == 0) report();
        // Missile scanning runs every ten ticks and only when active with a network id.
        if (!active || networkId == null || f_19797_ % 10 != 0) return;
        // A broad box search from DefenseCoverage.search is narrowed by DefenseCoverage.contains
        // and m_6084_().
        for (GuidedMissileEntity missile : serverLevel.m_6443_(GuidedMissileEntity.class, DefenseCoverage.search(m_20182_(), DETECTION_RANGE),
                candidate -> candidate.m_6084_() && DefenseCoverage.contains(m_20182_(), candidate.m_20182_(), DETECTION_RANGE))) {
            // Every missile in range is reported as a contact.
            DefenseNetworkCoordinator.reportContact(serverLevel, networkId, missile.m_20148_(), serverLevel.m_46467_());
            // Only targeted, non-interceptor missiles of another variant than SAM_VL_MICA whose
            // defense network differs from this one become threats.
            if (missile.hasTarget() && !missile.isDefenseInterceptor()
                    && missile.missileVariant() != MissileVariant.SAM_VL_MICA
                    && !networkId.equals(missile.defenseNetworkId())) {
                DefenseNetworkCoordinator.reportThreat(serverLevel, networkId, missile.m_20148_(), serverLevel.m_46467_());
            }
        }
    }

    /**
     * The player position goes into the body-local frame, so the test follows yaw and tilt. Local
     * x must not be more than 0.3 below the console box's f_82288_, and m_82557_ against the
     * console centre must be at most 25.
     */
    public boolean canUseConsole(Player player) {
        Vec3 local = bodyLocal(player.m_20182_());
        Vec3 console = RenaultGeometry.CONSOLE.m_82399_();
        // Riders are excluded, and the player must share this level.
        return m_6084_() && player.m_9236_() == m_9236_() && player.m_20202_() != this
            && local.f_82479_ >= RenaultGeometry.CONSOLE.f_82288_ - 0.3D && local.m_82557_(console) <= 25.0D;
    }

    private void openConsole(ServerPlayer player) {
        if (!canUseConsole(player)) return;
        // Reports first so the menu sees current node data.
        report();
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, owner) ->
            new CommandMenu(id, inventory, BlockPos.f_121853_, m_19879_()), Component.m_237113_("Renault radar console")), buffer -> {
                buffer.m_130064_(BlockPos.f_121853_); buffer.writeInt(m_19879_());
            });
    }

    /**
     * Casts a 6-block look ray from the eye, maps both ends into body-local space, and tests it
     * against the console box.
     */
    private boolean lookingAtConsole(Player player) {
        Vec3 eye = bodyLocal(player.m_146892_());
        Vec3 end = bodyLocal(player.m_146892_().m_82549_(player.m_20154_().m_82490_(6)));
        return RenaultGeometry.CONSOLE.m_82371_(eye, end).isPresent();
    }

    /** Per-part clicks from {@link RenaultRadarPartEntity}: console parts open the
     *  command console, everything else is the hull's ordinary interaction. */
    public InteractionResult interactPart(Player player, InteractionHand hand, boolean console) {
        ItemStack held = player.m_21120_(hand);
        // The monitor link takes precedence over console, repair and mounting.
        if (held.m_150930_(MissilesMod.MONITOR_LINK_ITEM.get())) {
            if (!m_9236_().f_46443_) setNetworkId(MonitorLinkItem.chooseNetwork(held, networkId(), player));
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // Console clicks arrive with console true; hull clicks still open the console when the
        // player is in range and looking at it.
        if (console || canUseConsole(player) && lookingAtConsole(player)) {
            // A console-part click from out of range passes instead of opening.
            if (!canUseConsole(player)) return InteractionResult.PASS;
            if (player instanceof ServerPlayer serverPlayer) openConsole(serverPlayer);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // Repair adds 20 up to 100: health 90 becomes 100. One item is used up unless the player's
        // f_35937_ ability flag is set.
        if (held.m_150930_(Items.f_42416_) && health() < 100) {
            if (!m_9236_().f_46443_) { f_19804_.m_135381_(HEALTH, Math.min(100, health() + 20)); if (!player.m_150110_().f_35937_) held.m_41774_(1); }
        } else if (m_20197_().isEmpty() && !player.m_6144_()) {
            if (!m_9236_().f_46443_) player.m_20329_(this);
            // Player yaw is set on both sides so the view faces forward at once.
            player.m_146922_(m_146908_());
            player.m_5616_(m_146908_());
            player.m_5618_(m_146908_());
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /**
     * Clicks on the parent are hull clicks, passing false for console.
     */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return interactPart(player, hand, false);
    }

    /**
     * Only one passenger, and only a Player.
     */
    @Override protected boolean m_7310_(Entity passenger) { return m_20197_().isEmpty() && passenger instanceof Player; }
    /**
     * The first passenger controls only if it is a LivingEntity.
     */
    @Override public LivingEntity m_6688_() { return m_146895_() instanceof LivingEntity living ? living : null; }
    @Override public boolean m_6109_() { return false; }

    @Override protected void m_19956_(Entity passenger, Entity.MoveFunction mover) {
        if (m_20363_(passenger)) {
            // The seat is a body point, so riders follow the cab's tilt as well as the chassis.
            Vec3 seat = bodyPoint(RenaultGeometry.SEAT);
            mover.m_20372_(passenger, seat.f_82479_, seat.f_82480_, seat.f_82481_);
            if (passenger instanceof LivingEntity living) living.m_5618_(m_146908_());
        }
    }

    @Override public Vec3 m_7688_(LivingEntity passenger) {
        // Tries 3.5 then 7 blocks to either side at seat depth and returns the first spot where
        // the passenger's box fits; otherwise 4 blocks above the origin.
        for (double side : new double[] {-3.5, 3.5, -7.0, 7.0}) {
            Vec3 location = m_20182_().m_82549_(Sx2190Geometry.rotate(new Vec3(side, 0.2, RenaultGeometry.SEAT.f_82481_), m_146908_()));
            if (m_9236_().m_45756_(passenger, passenger.m_20191_().m_82383_(location.m_82546_(passenger.m_20182_())))) return location;
        }
        return m_20182_().m_82520_(0, 4, 0);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_5829_() { return false; }
    /**
     * The truck's own parts are excluded so they never push against their parent.
     */
    @Override public boolean m_7337_(Entity other) {
        return !(other instanceof RenaultRadarPartEntity part && part.getParent() == this)
            && other.m_5829_() && !m_20365_(other);
    }
    @Override public boolean m_6094_() { return false; }

    /**
     * A 1 x 1.5 stub centred on the origin; the hull extent lives in the part boxes.
     */
    @Override protected AABB m_142242_() {
        return new AABB(m_20185_() - 0.5, m_20186_(), m_20189_() - 0.5,
            m_20185_() + 0.5, m_20186_() + 1.5, m_20189_() + 0.5);
    }

    @Override public AABB m_6921_() { return hullBounds().m_82400_(0.5); }

    /**
     * Compares against 256 squared, 65536.
     */
    @Override public boolean m_6783_(double distance) { return distance < 256.0 * 256.0; }

    /**
     * Client interpolation targets set by m_6453_ and consumed in the tick.
     */
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYaw;
    private int lerpSteps;

    @Override public void m_6453_(double x, double y, double z, float yaw, float pitch, int interpolation, boolean teleported) {
        // Three ticks of smoothing, or one when teleported so the truck snaps next tick. The pitch
        // and interpolation arguments are ignored.
        lerpX = x; lerpY = y; lerpZ = z; lerpYaw = yaw; lerpSteps = teleported ? 1 : 3;
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Client calls, dead entities, and non-finite or non-positive amounts are refused.
        if (m_6673_(source) || m_9236_().f_46443_ || !m_6084_() || !Float.isFinite(amount) || amount <= 0) return false;
        // The same source object within the same world tick is ignored, since overlapping part
        // boxes can each pass the hit along.
        if (lastDamageSource == source && lastDamageTick == m_9236_().m_46467_()) return false;
        lastDamageSource = source;
        lastDamageTick = m_9236_().m_46467_();
        // A sneaking player hitting an empty truck picks it up as an item with its network id and
        // health, taking no damage.
        if (source.m_7640_() instanceof Player player && player.m_6144_() && m_20197_().isEmpty()) {
            ItemStack item = new ItemStack(MissilesMod.RENAULT_RADAR_ITEM.get());
            if (networkId != null) item.m_41784_().m_128362_("DefenseNetwork", networkId);
            item.m_41784_().m_128350_("Health", health());
            m_19983_(item);
            m_146870_();
            return true;
        }
        // Health floors at 0; at 0 the truck drops 8 of Items.f_42416_ and is removed.
        f_19804_.m_135381_(HEALTH, Math.max(0, health() - amount));
        if (health() <= 0) { m_19983_(new ItemStack(Items.f_42416_, 8)); m_146870_(); }
        return true;
    }

    /** Applies identity/health restored from the inventory item. */
    public void restoreItem(ItemStack stack) {
        // Uses setNetworkId, so the node is reported right away.
        if (stack.m_41782_() && stack.m_41783_().m_128403_("DefenseNetwork")) setNetworkId(stack.m_41783_().m_128342_("DefenseNetwork"));
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Health")) {
            // Clamped to at least 1 so a restored truck never starts broken.
            f_19804_.m_135381_(HEALTH, Mth.m_14036_(stack.m_41783_().m_128457_("Health"), 1, 100));
        }
    }

    /**
     * Builds the same tags as the pickup drop, so either path restores identically.
     */
    @Override public ItemStack m_142340_() {
        ItemStack item = new ItemStack(MissilesMod.RENAULT_RADAR_ITEM.get());
        if (networkId != null) item.m_41784_().m_128362_("DefenseNetwork", networkId);
        item.m_41784_().m_128350_("Health", health());
        return item;
    }

    @Override protected void m_7378_(CompoundTag tag) {
        // Chassis tilt is restored into dynamics, then copied to the synced values for clients.
        dynamics.restoreTerrain(tag.m_128457_("ChassisPitch"), tag.m_128457_("ChassisRoll"));
        f_19804_.m_135381_(CHASSIS_PITCH, dynamics.chassisPitch());
        f_19804_.m_135381_(CHASSIS_ROLL, dynamics.chassisRoll());
        f_19804_.m_135381_(HEALTH, Mth.m_14036_(tag.m_128441_("Health") ? tag.m_128457_("Health") : 100, 1, 100));
        // Without a saved network the truck gets a fresh random id rather than none.
        networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : UUID.randomUUID();
        f_19804_.m_135381_(NETWORK, Optional.of(networkId));
        // The saved angle is wrapped through Mth.m_14177_ before syncing.
        f_19804_.m_135381_(RADAR, Mth.m_14177_(tag.m_128457_("RadarRotation")));
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("ChassisPitch", dynamics.chassisPitch());
        tag.m_128350_("ChassisRoll", dynamics.chassisRoll());
        tag.m_128350_("Health", health());
        tag.m_128350_("RadarRotation", f_19804_.m_135370_(RADAR));
        // Omitted when null, which gives a fresh random network on the next load.
        if (networkId != null) tag.m_128362_("DefenseNetwork", networkId);
    }
    /**
     * When m_146965_() is true for the reason, the node is dropped from CommandNetworkData before
     * the usual removal.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { if (reason.m_146965_() && m_9236_() instanceof ServerLevel serverLevel) CommandNetworkData.get(serverLevel).remove(m_20148_()); super.m_142687_(reason); }
    /**
     * Forge's spawning packet for this entity.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
