/*
 * Defines a multi-box launcher truck entity that a single riding player drives and that carries
 * one missile. On the server, each tick reads the inputs stored by setControls and feeds them
 * through TruckDynamics for terrain, drive and suspension. The truck then moves through its own
 * multi-box collision and writes the results into synced entity data. On the f_46443_ side, each
 * synced value is eased through a VehicleAnimation, position updates are interpolated, and client
 * effects and sounds are driven. A launch passes the beginLaunch checks, then runs a 100-tick
 * deployment that raises elevation and spawns a GuidedMissileEntity. Part entities follow the hull
 * and take ids right after the truck's own.
 */
package me.lanralio.missiles.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.ClientTruckEffects;
import me.lanralio.missiles.client.sound.ClientVehicleSounds;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.item.MonitorLinkItem;
import me.lanralio.missiles.menu.Sx2190ControlMenu;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.vehicle.Sx2190Geometry;
import me.lanralio.missiles.vehicle.TruckDynamics;
import me.lanralio.missiles.vehicle.VehicleAnimation;
import me.lanralio.missiles.vehicle.VehicleCollision;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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

public final class Sx2190Entity extends Entity {
    /**
     * Synced values written only by the server tick; the f_46443_ side reads them through the
     * visual animations rather than directly.
     */
    private static final EntityDataAccessor<Float> CHASSIS_PITCH = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CHASSIS_ROLL = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BODY_PITCH = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BODY_ROLL = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> GEAR = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SUPPORT = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    /**
     * Holds the terrain, drive and suspension state; only the server branch of m_8119_ advances
     * it, and m_7378_/m_7380_ persist its chassis angles.
     */
    private final TruckDynamics dynamics = new TruckDynamics();
    private float previousBodyPitch, previousBodyRoll, previousSupport;
    private float previousChassisPitch, previousChassisRoll;
    /**
     * Animations indexed 0 body pitch, 1 body roll, 2 support, 3 steering, 4 elevation, 5 chassis
     * pitch, 6 chassis roll; m_7350_ and the first-tick seeding must keep this mapping.
     */
    private final VehicleAnimation[] visual = {new VehicleAnimation(false),new VehicleAnimation(false),
            new VehicleAnimation(false),new VehicleAnimation(false), new VehicleAnimation(false),new VehicleAnimation(false), new VehicleAnimation(false)
    };
    public int gear() { return f_19804_.m_135370_(GEAR); }
    /**
     * On the f_46443_ side the eased animation value is returned; elsewhere the value is
     * interpolated from the stored previous value to the synced one, so partialTick 0 gives last
     * tick's value and 1 the current one.
     */
    public float bodyPitch(float partialTick) { return m_9236_().f_46443_ ? visual[0].value(partialTick) : Mth.m_14179_(partialTick, previousBodyPitch, f_19804_.m_135370_(BODY_PITCH)); }
    public float bodyRoll(float partialTick) { return m_9236_().f_46443_ ? visual[1].value(partialTick) : Mth.m_14179_(partialTick, previousBodyRoll, f_19804_.m_135370_(BODY_ROLL)); }
    public float support(float partialTick) { return m_9236_().f_46443_ ? visual[2].value(partialTick) : Mth.m_14179_(partialTick, previousSupport, f_19804_.m_135370_(SUPPORT)); }
    public float chassisPitch(float partialTick) { return m_9236_().f_46443_ ? visual[5].value(partialTick) : Mth.m_14179_(partialTick, previousChassisPitch, dynamics.chassisPitch()); }
    public float chassisRoll(float partialTick) { return m_9236_().f_46443_ ? visual[6].value(partialTick) : Mth.m_14179_(partialTick, previousChassisRoll, dynamics.chassisRoll()); }
    /**
     * Maps a chassis-local point to world space: chassis pitch and roll first, then rotation by
     * m_146908_, then offset by m_20182_.
     */
    public Vec3 wheelPoint(Vec3 local) { return Sx2190Geometry.rotate(TruckDynamics.chassisPose(local, chassisPitch(1), chassisRoll(1)), m_146908_()).m_82549_(m_20182_()); }
    /**
     * Applies the body pose before wheelPoint, so body-mounted points (seat, missile) follow both
     * the body tilt and the chassis tilt.
     */
    public Vec3 bodyPoint(Vec3 local) { return wheelPoint(TruckDynamics.pose(local, bodyPitch(1), bodyRoll(1))); }
    /**
     * Exact inverse order of bodyPoint: subtract position, rotate by the negated yaw, undo the
     * chassis pose, then undo the body pose.
     */
    private Vec3 bodyLocal(Vec3 world) {
        return TruckDynamics.unpose(TruckDynamics.chassisUnpose(Sx2190Geometry.rotate(world.m_82546_(m_20182_()), -m_146908_()), chassisPitch(1), chassisRoll(1)), bodyPitch(1), bodyRoll(1));
    }
    private static final EntityDataAccessor<Boolean> LOADED = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SPEED = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> STEERING = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ELEVATION = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DEPLOYMENT = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<BlockPos> TARGET = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Float> RPM = SynchedEntityData.m_135353_(Sx2190Entity.class, EntityDataSerializers.f_135029_);
    /**
     * Defense network id; null means the truck belongs to no network, and enabled() then always
     * allows operation.
     */
    private UUID networkId;
    private Sx2190PartEntity[] parts;
    /**
     * Pair used by m_6469_ to ignore the same DamageSource object a second time within one game
     * time value.
     */
    private DamageSource lastDamageSource; private long lastDamageTick = Long.MIN_VALUE;
    /**
     * Driver inputs set by setControls; lastInputTime lets the server tick drop stale input after
     * 10 game time units.
     */
    private float throttle, steeringInput; private boolean brake; private long lastInputTime; private float previousElevation, previousSteering; private float clientElevation, clientSteering;
    private float wheelRotation, previousWheelRotation;
    /**
     * Interpolation target stored by m_6453_ and consumed one step per tick on the f_46443_ side.
     */
    private int lerpSteps; private double lerpX, lerpY, lerpZ; private float lerpYaw;
    public UUID networkId() { return networkId; }
    /**
     * Every assignment is reported to SystemControl at once, in addition to the periodic report
     * every 20 ticks.
     */
    public void setNetworkId(UUID value) { networkId = value; SystemControl.report(this); }
    /**
     * Operation is allowed when the level is not a ServerLevel or no network is set; otherwise
     * CommandNetworkData decides for this entity's m_20148_ and networkId.
     */
    private boolean enabled() { return !(m_9236_() instanceof ServerLevel server) || networkId == null || CommandNetworkData.get(server).enabled(m_20148_(), networkId); }
    /**
     * Reserves parts.length + 1 consecutive ids in one getAndAdd: with the counter at 40 and three
     * parts, the truck gets 41, m_20234_ gives the parts 42 to 44, and the counter becomes 44.
     */
    public Sx2190Entity(EntityType<? extends Sx2190Entity> type, Level level) { super(type, level); m_274367_(1); parts = Sx2190Geometry.HITBOXES.stream().map(box -> new Sx2190PartEntity(this, box)).toArray(Sx2190PartEntity[]::new); m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1); updateParts(); }
    /**
     * Defaults mean a new truck starts loaded, at 100 health, level and parked, with no deployment
     * running.
     */
    @Override protected void m_8097_() {
        f_19804_.m_135372_(CHASSIS_PITCH, 0f); f_19804_.m_135372_(CHASSIS_ROLL, 0f); f_19804_.m_135372_(BODY_PITCH, 0f); f_19804_.m_135372_(BODY_ROLL, 0f); f_19804_.m_135372_(GEAR, 0); f_19804_.m_135372_(SUPPORT, 0f); f_19804_.m_135372_(LOADED, true); f_19804_.m_135372_(SPEED, 0f); f_19804_.m_135372_(STEERING, 0f); f_19804_.m_135372_(ELEVATION, 0f); f_19804_.m_135372_(HEALTH, 100f); f_19804_.m_135372_(DEPLOYMENT, 0); f_19804_.m_135372_(TARGET, BlockPos.f_121853_); f_19804_.m_135372_(RPM, 0f);
    }
    public boolean loaded() { return f_19804_.m_135370_(LOADED); }
    public float speed() { return f_19804_.m_135370_(SPEED); }
    public float health() { return f_19804_.m_135370_(HEALTH); }
    public boolean deploying() { return f_19804_.m_135370_(DEPLOYMENT) > 0; }
    public BlockPos target() { return f_19804_.m_135370_(TARGET); }
    public float rpm() { return f_19804_.m_135370_(RPM); }
    public int launchTicksRemaining() { return f_19804_.m_135370_(DEPLOYMENT); }
    /**
     * Elevation and steering interpolate on both sides; on the f_46443_ side the end value is the
     * eased clientElevation/clientSteering, not the raw synced value.
     */
    public float elevation(float partialTick) { return Mth.m_14179_(partialTick, previousElevation, m_9236_().f_46443_ ? clientElevation : f_19804_.m_135370_(ELEVATION)); }
    public float steering(float partialTick) { return Mth.m_14179_(partialTick, previousSteering, m_9236_().f_46443_ ? clientSteering : f_19804_.m_135370_(STEERING)); }
    /**
     * The difference goes through Mth.m_14177_ because wheelRotation is kept modulo 360, so a jump
     * from 359 to 1 is eased across the short way.
     */
    public float wheelRotation(float partialTick) { return previousWheelRotation + Mth.m_14177_(wheelRotation - previousWheelRotation) * partialTick; }
    /**
     * Non-finite input is ignored entirely, leaving the previous controls; finite values are
     * clamped to -1..1 and refresh the input timestamp that the server tick checks.
     */
    public void setControls(float forward, float turn, boolean braking) {
        if (!Float.isFinite(forward) || !Float.isFinite(turn)) return;
        throttle = Mth.m_14036_(forward, -1, 1); steeringInput = Mth.m_14036_(turn, -1, 1); brake = braking; lastInputTime = m_9236_().m_46467_();
    }
    /**
     * Captures previous values before anything changes so the partialTick interpolators blend from
     * last tick to this one; then the f_46443_ side animates and returns early, while the server
     * simulates.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        previousChassisPitch = dynamics.chassisPitch(); previousChassisRoll = dynamics.chassisRoll(); previousBodyPitch = f_19804_.m_135370_(BODY_PITCH); previousBodyRoll = f_19804_.m_135370_(BODY_ROLL); previousSupport = f_19804_.m_135370_(SUPPORT); previousElevation = m_9236_().f_46443_ ? clientElevation : f_19804_.m_135370_(ELEVATION); previousSteering = m_9236_().f_46443_ ? clientSteering : f_19804_.m_135370_(STEERING);
        previousWheelRotation = wheelRotation;
        if (m_9236_().f_46443_) {
            // On the first tick the animations have no target yet, so all seven are seeded from
            // the synced data to avoid easing in from zero.
            if (f_19797_ == 1) {
                visual[0].target(f_19804_.m_135370_(BODY_PITCH), 1); visual[1].target(f_19804_.m_135370_(BODY_ROLL), 1); visual[2].target(f_19804_.m_135370_(SUPPORT), 1); visual[5].target(f_19804_.m_135370_(CHASSIS_PITCH), 1); visual[6].target(f_19804_.m_135370_(CHASSIS_ROLL), 1); visual[3].target(f_19804_.m_135370_(STEERING), 1); visual[4].target(f_19804_.m_135370_(ELEVATION), 1);
            }
            for (VehicleAnimation animation : visual) animation.tick();
            clientElevation = visual[4].value(1);
            clientSteering = visual[3].value(1);
            // Without this, the first frame would interpolate elevation and steering from 0 up to
            // the seeded value.
            if (f_19797_ == 1) { previousElevation = clientElevation; previousSteering = clientSteering; }
            // Each tick covers 1/lerpSteps of the remaining gap: with 3 steps that is a third,
            // then half of the rest, then all of it, ending exactly on the target.
            if (lerpSteps > 0) {
                m_6034_(m_20185_() + (lerpX - m_20185_()) / lerpSteps, m_20186_() + (lerpY - m_20186_()) / lerpSteps, m_20189_() + (lerpZ - m_20189_()) / lerpSteps);
                m_146922_(m_146908_() + Mth.m_14177_(lerpYaw - m_146908_()) / lerpSteps);
                m_20011_(m_142242_());
                lerpSteps--;
            }
            // Speed per tick divided by wheel radius, converted from radians to degrees.
            wheelRotation = (wheelRotation + (float)(speed() / Sx2190Geometry.WHEEL_RADIUS * 57.2957763671875)) % 360;
            updateParts();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientTruckEffects.tick(this));
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVehicleSounds.ensure(this));
            return;
        }
        // Controls are forced to a full stop with brake when no Player drives, when input is older
        // than 10 game time units, or while deploying, so a truck never keeps moving on old input.
        if (!(m_6688_() instanceof Player) || m_9236_().m_46467_() - lastInputTime > 10 || deploying()) { throttle = 0; steeringInput = 0; brake = true; }
        // When throttle is zero the current speed is passed instead, so terrain sampling still has
        // a motion value while coasting.
        dynamics.terrain(this, Sx2190Geometry.WHEELS, Sx2190Geometry.WHEEL_RADIUS, Sx2190Geometry.APPROACH_REACH, throttle != 0 ? throttle : speed());
        f_19804_.m_135381_(CHASSIS_PITCH, dynamics.chassisPitch());
        f_19804_.m_135381_(CHASSIS_ROLL, dynamics.chassisRoll());
        float current = dynamics.drive(speed(), throttle, brake, m_6688_() != null, 0.55f);
        // Steering target is input times 28, moved toward by at most the step 5 through
        // Mth.m_14121_ each tick.
        float steering = Mth.m_14121_(f_19804_.m_135370_(STEERING), steeringInput * 28, 5);
        f_19804_.m_135381_(STEERING, steering);
        // While not on the ground the drive result is discarded and speed only decays by 0.5% per
        // tick, e.g. 0.4 becomes 0.398.
        if (!m_20096_()) current = speed() * 0.995f;
        float previousYaw = m_146908_();
        // Turning only happens on the ground and scales with speed: at steering 28 and speed 0.55
        // the yaw drops by 2.4 per tick, and at speed 0 it does not change.
        m_146922_(m_146908_() - (m_20096_() ? 1 : 0) * steering / 28 * 2.4f * (current / 0.55f));
        m_20011_(m_142242_());
        // If the rotated hull would overlap something, the yaw and box are put back, so turning
        // never pushes the truck into blocks.
        if (!hasClearance()) { m_146922_(previousYaw); m_20011_(m_142242_()); }
        Vec3 forward = Sx2190Geometry.rotate(new Vec3(0, 0, current), m_146908_());
        // Grounded trucks press down gently by 0.04; airborne ones keep any downward velocity and
        // add 0.08, so a fall accelerates.
        double vertical = m_20096_() ? -0.04 : Math.min(0, m_20184_().f_82480_) - 0.08;
        // A positive terrainRise from dynamics overrides falling so the truck can climb onto steps
        // its wheels reach.
        vertical = Math.max(vertical, dynamics.terrainRise() > 0 ? dynamics.terrainRise() : vertical);
        // In water speed drops to 80% and sinking is capped at 0.1 per tick.
        if (m_20069_()) { current *= 0.8f; vertical = Math.max(vertical, -0.1); }
        Vec3 previous = m_20182_();
        m_20334_(forward.f_82479_, vertical, forward.f_82481_); m_6478_(MoverType.SELF, m_20184_());
        // f_19862_ is set by the m_6478_ override when horizontal movement was clipped, so hitting
        // a wall zeroes speed.
        if (f_19862_) current = 0;
        if (m_20096_()) m_20256_(m_20184_().m_82542_(1, 0, 1));
        f_19804_.m_135381_(SPEED, current);
        f_19804_.m_135381_(RPM, dynamics.rpm());
        f_19804_.m_135381_(GEAR, dynamics.gear());
        dynamics.suspension(this, Sx2190Geometry.WHEELS, current, steering);
        // Body pose and support are written only on even ticks; m_7350_ eases these three over 2
        // instead of 1 to match.
        if ((f_19797_ & 1) == 0) {
            f_19804_.m_135381_(BODY_PITCH, dynamics.pitch()); f_19804_.m_135381_(BODY_ROLL, dynamics.roll()); f_19804_.m_135381_(SUPPORT, dynamics.support());
        }
        // Unlike the f_46443_ side, which uses speed(), this uses the distance actually moved, so
        // wheels stop turning when the truck is blocked.
        wheelRotation = (wheelRotation + (float)(previous.m_82554_(m_20182_()) * Math.signum(current) / Sx2190Geometry.WHEEL_RADIUS * 57.2957763671875)) % 360;
        if (f_19797_ % 20 == 0) SystemControl.report(this);
        // A network that is disabled mid-deployment cancels the countdown before tickDeployment
        // runs.
        if (!enabled() && deploying()) f_19804_.m_135381_(DEPLOYMENT, 0);
        tickDeployment();
        // Runs last so part bounds match the final position and yaw of this tick.
        updateParts();
    }
    private void updateParts() { if (parts != null) for (Sx2190PartEntity part : parts) part.updateBounds(); }
    /**
     * Only parts whose m_5829_ is true count as collision boxes; bounds are refreshed first so
     * callers never see stale boxes.
     */
    public List<AABB> collisionBoxes() { updateParts(); return Arrays.stream(parts).filter(Sx2190PartEntity::m_5829_).map(Entity::m_20191_).toList(); }
    public AABB hullBounds() { AABB bounds = m_20191_(); for (AABB box : collisionBoxes()) bounds = bounds.m_82367_(box); return bounds; }
    private List<AABB> wheelBoxes() { return TruckDynamics.wheelBoxes(Sx2190Geometry.WHEELS, Sx2190Geometry.WHEEL_RADIUS, m_146908_(), chassisPitch(1), chassisRoll(1), m_20182_()); }
    /**
     * Missile-group boxes are included only while loaded(), and all boxes use the current
     * elevation and steering, so raising the launcher changes the collision shape.
     */
    private List<AABB> physicsBoxes() {
        List<AABB> hull = new ArrayList<>(Sx2190Geometry.PHYSICS_HITBOXES.stream().filter(hitbox -> !hitbox.group().equals("missile") || loaded())
                .map(hitbox -> Sx2190Geometry.bounds(hitbox, m_146908_(), elevation(1), steering(1), 0, 0, chassisPitch(1), chassisRoll(1), m_20182_())).toList());
        hull.addAll(wheelBoxes());
        return hull;
    }
    public boolean hasClearance() {
        // Fails on the first box that does not pass m_45756_; each box is first adjusted by 1.0E-5
        // through m_82406_.
        for (AABB box : physicsBoxes()) if (!m_9236_().m_45756_(this, box.m_82406_(1.0E-5))) return false;
        return true;
    }
    @Override public void m_6478_(MoverType type, Vec3 movement) {
        // Until parts exist, or when f_19794_ is set, the default movement is used.
        if (parts == null || f_19794_) { super.m_6478_(type, movement); return; }
        List<AABB> hull = physicsBoxes();
        // One query region covers the entity box and every physics box, extended by the movement
        // and step height with a 0.06 margin, so all obstacles the move could touch are gathered
        // in one pass.
        AABB swept = hull.stream().reduce(m_20191_(), AABB::m_82367_).m_82369_(movement).m_82363_(0, getStepHeight(), 0).m_82400_(0.06);
        List<VoxelShape> obstacles = new ArrayList<>(m_9236_().m_183134_(this, swept));
        m_9236_().m_186434_(this, swept).forEach(obstacles::add);
        // The world border shape is added only when the region touches it.
        if (m_9236_().m_6857_().m_187566_(this, swept)) obstacles.add(m_9236_().m_6857_().m_61946_());
        Vec3 clipped = VehicleCollision.collide(movement, hull, wheelBoxes(), obstacles, getStepHeight(), m_20096_());
        m_146884_(m_20182_().m_82549_(clipped));
        // Collision flags are set from the clip: any x or z loss above 1.0E-7 marks horizontal
        // collision, any y loss vertical, and vertical while moving down sets f_201939_.
        f_19862_ = Math.abs(movement.f_82479_ - clipped.f_82479_) > 1.0E-7 || Math.abs(movement.f_82481_ - clipped.f_82481_) > 1.0E-7;
        f_19863_ = Math.abs(movement.f_82480_ - clipped.f_82480_) > 1.0E-7;
        f_201939_ = f_19863_ && movement.f_82480_ < 0;
        m_289603_(VehicleCollision.supported(physicsBoxes(), obstacles), clipped);
        AABB original = m_20191_();
        // Each part box is swapped in temporarily so m_20101_ checks every part, stopping if the
        // entity was removed; finally puts the entity's own box back even if a check throws.
        try { for (AABB box : collisionBoxes()) { m_20011_(box); m_20101_(); if (m_213877_()) break; } }
        finally { m_20011_(original); }
    }
    /**
     * Position and yaw setters both re-place the parts so they never lag behind a teleport or
     * rotation.
     */
    @Override public void m_6034_(double x, double y, double z) { super.m_6034_(x, y, z); updateParts(); }
    @Override public void m_146922_(float yaw) { super.m_146922_(yaw); updateParts(); }
    /**
     * parts is assigned only after the superclass constructor returns, so the null guard covers
     * earlier calls; parts take ids id+1 upward, matching the block reserved in the constructor.
     */
    @Override public void m_20234_(int id) { super.m_20234_(id); if (parts != null) for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1); }
    @Override public boolean isMultipartEntity() { return true; }
    @Override public Sx2190PartEntity[] getParts() { return parts; }
    /**
     * Counts DEPLOYMENT down from 100 while raising elevation 1.0625 per tick up to 85, reached
     * after 80 ticks; the launch fires when the count goes from 1 to 0.
     */
    private void tickDeployment() {
        int ticks = f_19804_.m_135370_(DEPLOYMENT);
        float elevation = f_19804_.m_135370_(ELEVATION);
        if (ticks > 0) {
            // Leaving the ground or entering water aborts deployment and keeps the current
            // elevation.
            if (!m_20096_() || m_20069_()) { f_19804_.m_135381_(DEPLOYMENT, 0); return; }
            f_19804_.m_135381_(ELEVATION, Math.min(85, elevation + 4.25f / 4));
            // If the raised launcher would collide, that step is undone and deployment cancelled.
            if (!hasClearance()) { f_19804_.m_135381_(ELEVATION, elevation); f_19804_.m_135381_(DEPLOYMENT, 0); return; }
            f_19804_.m_135381_(DEPLOYMENT, ticks - 1);
            // The launch needs loaded() to still be true and a ServerLevel at that last step;
            // otherwise the count just ends.
            if (ticks == 1 && loaded() && m_9236_() instanceof ServerLevel server) launch(server);
        } else if (elevation > 0) {
            // Without deployment the launcher lowers 1.5 per tick, so from 85 it is flat after 57
            // ticks.
            f_19804_.m_135381_(ELEVATION, Math.max(0, elevation - 1.5f));
        }
    }
    /**
     * Requires the vehicle alive, the same level, m_20280_ at most 144, and either no driver or
     * this player as driver.
     */
    public boolean canOperate(Player player) { return m_6084_() && player.m_9236_() == m_9236_() && player.m_20280_(this) <= 144 && (m_6688_() == null || m_6688_() == player); }
    public void openControls(ServerPlayer player) {
        if (!canOperate(player)) return;
        // Controls are zeroed with brake before the menu opens so the truck stops while the screen
        // is used.
        setControls(0, 0, true);
        // The entity id is written to the open-screen buffer so the receiving side can find this
        // truck for the menu.
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, owner) -> new Sx2190ControlMenu(id, inventory, this), Component.m_237115_("screen.missiles.sx2190")), buffer -> buffer.writeInt(m_19879_()));
    }
    public void requestLaunch(ServerPlayer player, BlockPos target) {
        if (!canOperate(player)) return;
        beginLaunch(player, target);
    }

    /**
     * Remote requests fail silently when a driver is aboard or any readiness check fails;
     * beginLaunch may still refuse a too-close target, so success is reported by deploying().
     */
    public boolean requestRemoteLaunch(ServerPlayer player, BlockPos target) {
        if (!enabled() || m_6688_() != null || !loaded() || deploying() || f_19804_.m_135370_(ELEVATION) > 0 || Math.abs(speed()) > 0.015 || !m_20096_() || m_20069_()) return false;
        beginLaunch(player, target);
        return deploying();
    }

    /**
     * Checks run in order (readiness, parked, target distance) and each failure sends its own
     * action-bar message and stops.
     */
    private void beginLaunch(ServerPlayer player, BlockPos target) {
        if (!enabled() || !loaded() || deploying() || f_19804_.m_135370_(ELEVATION) > 0) {
            player.m_5661_(Component.m_237115_("message.missiles.sx2190_not_ready"), true); return;
        }
        if (Math.abs(speed()) > 0.015 || !m_20096_() || m_20069_()) {
            player.m_5661_(Component.m_237115_("message.missiles.sx2190_park"), true); return;
        }
        // Rejects a target whose m_203193_ value from the truck position is below 4096.
        if (target.m_203193_(m_20182_()) < 4096) {
            player.m_5661_(Component.m_237115_("message.missiles.sx2190_target_close"), true); return;
        }
        // Stores the target through m_7949_, starts the 100-tick countdown and brakes so
        // tickDeployment sees a stationary truck.
        f_19804_.m_135381_(TARGET, target.m_7949_()); f_19804_.m_135381_(DEPLOYMENT, 100); setControls(0, 0, true);
        m_9236_().m_5594_(null, m_20183_(), MissilesMod.SX2190_DEPLOY_SOUND.get(), SoundSource.BLOCKS, 1.5f, 1.0f);
        player.m_5661_(Component.m_237115_("message.missiles.sx2190_deploying"), true);
    }

    private void launch(ServerLevel server) {
        // The launch direction is the body-posed unit vector at 85 degrees minus the posed origin,
        // normalized, so it includes chassis and body tilt.
        Vec3 center = bodyPoint(Sx2190Geometry.raisedMissile(0, 85)); Vec3 direction = bodyPoint(new Vec3(0, Math.sin(Math.toRadians(85)), Math.cos(Math.toRadians(85)))).m_82546_(bodyPoint(Vec3.f_82478_)).m_82541_();
        GuidedMissileEntity missile = new GuidedMissileEntity(MissilesMod.GUIDED_MISSILE.get(), server);
        // The missile starts 0.2 ahead of the raised missile's center along the launch direction.
        missile.m_146884_(center.m_82549_(direction.m_82490_(0.2)));
        missile.configureVariant(MissileVariant.SX2190_NUCLEAR); missile.configureDefenseNetwork(networkId); BlockPos target = target(); missile.configureTarget(target.m_123341_(), target.m_123342_(), target.m_123343_()); missile.initializeOffensiveLauncherEjection(direction);
        // If the level refuses the missile, the truck stays loaded and no sound, camera impulse or
        // smoke is produced.
        if (!server.m_7967_(missile)) return;
        ModNetwork.sendCameraImpulse(server, center, 1.25f, 28, 80); f_19804_.m_135381_(LOADED, false);
        server.m_5594_(null, m_20183_(), MissilesMod.SX2190_LAUNCH_SOUND.get(), SoundSource.BLOCKS, 7, 0.8f);
        // Exhaust effects spawn at the missile's rear: center minus direction times the variant
        // half length scaled by Sx2190Geometry.SCALE.
        Vec3 exhaust = center.m_82546_(direction.m_82490_(MissileVariant.SX2190_NUCLEAR.halfLength() * Sx2190Geometry.SCALE));
        server.m_8767_(MissilesMod.WHITE_MISSILE_SMOKE.get(), exhaust.f_82479_, exhaust.f_82480_, exhaust.f_82481_, 80, 0.5, 0.2, 0.5, 0.1);
        server.m_8767_(ParticleTypes.f_123744_, exhaust.f_82479_, exhaust.f_82480_, exhaust.f_82481_, 25, 0.3, 0.15, 0.3, 0.1);
    }
    /**
     * Server order: link item sets the network, missile item reloads, f_42416_ repairs, sneaking
     * opens controls, otherwise the player mounts.
     */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (m_9236_().f_46443_) {
            // The f_46443_ side aligns the player's rotation only in the cases where the server
            // path would reach mounting, so the view does not snap when the click reloads,
            // repairs, links or opens controls.
            if (!player.m_6144_() && m_20197_().isEmpty() && !held.m_150930_(MissilesMod.MONITOR_LINK_ITEM.get()) && !held.m_150930_(MissilesMod.SX2190_MISSILE_ITEM.get()) && (!held.m_150930_(Items.f_42416_) || !(health() < 100))) {
                player.m_146922_(m_146908_()); player.m_5616_(m_146908_()); player.m_5618_(m_146908_());
            }
            return InteractionResult.SUCCESS;
        }
        if (held.m_150930_(MissilesMod.MONITOR_LINK_ITEM.get())) { setNetworkId(MonitorLinkItem.chooseNetwork(held, networkId, player)); return InteractionResult.CONSUME; }
        if (held.m_150930_(MissilesMod.SX2190_MISSILE_ITEM.get())) {
            // Reloading needs an unloaded, non-deploying truck with elevation exactly 0; the item
            // is consumed unless m_150110_().f_35937_ is set.
            if (!loaded() && !deploying() && f_19804_.m_135370_(ELEVATION) == 0) { f_19804_.m_135381_(LOADED, true); if (!player.m_150110_().f_35937_) held.m_41774_(1); player.m_5661_(Component.m_237115_("message.missiles.sx2190_loaded"), true); }
            else player.m_5661_(Component.m_237115_("message.missiles.sx2190_not_ready"), true);
        } else if (held.m_150930_(Items.f_42416_) && health() < 100) {
            // Each repair adds 20 health capped at 100, e.g. 90 becomes 100, using one item per
            // click.
            f_19804_.m_135381_(HEALTH, Math.min(100, health() + 20));
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
        } else if (player.m_6144_() && player instanceof ServerPlayer serverPlayer) openControls(serverPlayer);
        else if (m_20197_().isEmpty() && player.m_20329_(this)) { player.m_146922_(m_146908_()); player.m_5616_(m_146908_()); player.m_5618_(m_146908_()); }
        return InteractionResult.CONSUME;
    }
    /**
     * Only a single Player can ride; the controlling entity is the first passenger when it is a
     * LivingEntity.
     */
    @Override protected boolean m_7310_(Entity passenger) { return m_20197_().isEmpty() && passenger instanceof Player; } @Override public LivingEntity m_6688_() { return m_146895_() instanceof LivingEntity living ? living : null; } @Override public boolean m_6109_() { return false; }
    /**
     * Places the rider at Sx2190Geometry.SEAT after body and chassis posing, so the seat tilts
     * with the truck.
     */
    @Override protected void m_19956_(Entity passenger, Entity.MoveFunction move) { if (!m_20363_(passenger)) return; Vec3 seat = bodyPoint(Sx2190Geometry.SEAT); move.m_20372_(passenger, seat.f_82479_, seat.f_82480_, seat.f_82481_); if (passenger instanceof LivingEntity living) living.m_5618_(m_146908_()); }
    @Override public Vec3 m_7688_(LivingEntity passenger) {
        // Tries sideways offsets 3.5 then 7 on each side at the seat's z; the first spot where the
        // passenger's box fits is used, else the point 4 above the truck.
        for (double side : new double[] { -3.5, 3.5, -7.0, 7.0 }) {
            Vec3 location = m_20182_().m_82549_(Sx2190Geometry.rotate(new Vec3(side, 0.2, Sx2190Geometry.SEAT.f_82481_), m_146908_()));
            if (m_9236_().m_45756_(passenger, passenger.m_20191_().m_82383_(location.m_82546_(passenger.m_20182_())))) return location;
        }
        return m_20182_().m_82520_(0, 4, 0);
    }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_5829_() { return false; }
    /**
     * Own part entities are excluded so the truck never collides with itself.
     */
    @Override public boolean m_7337_(Entity other) { return (!(other instanceof Sx2190PartEntity part) || part.getParent() != this) && other.m_5829_() && !m_20365_(other); }
    @Override public boolean m_6094_() { return false; }
    /**
     * Core box is 1 wide and 1.5 tall around the position; the hull is covered by the parts and
     * physics boxes.
     */
    @Override protected AABB m_142242_() { return new AABB(m_20185_() - 0.5, m_20186_(), m_20189_() - 0.5, m_20185_() + 0.5, m_20186_() + 1.5, m_20189_() + 0.5); }
    /**
     * Uses the full hull grown by 0.5, so the truck is not culled while its far parts are visible.
     */
    @Override public AABB m_6921_() { return hullBounds().m_82400_(0.5); }
    /**
     * distance is compared against 256*256.
     */
    @Override public boolean m_6783_(double distance) { return distance < 256 * 256; }
    @Override public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // visual is a field initializer and is still null during the superclass constructor, so
        // calls made then return here.
        if (!m_9236_().f_46443_ || visual == null) return;
        if (key == CHASSIS_PITCH) visual[5].target(f_19804_.m_135370_(CHASSIS_PITCH), 1);
        else if (key == CHASSIS_ROLL) visual[6].target(f_19804_.m_135370_(CHASSIS_ROLL), 1);
        else if (key == BODY_PITCH) visual[0].target(f_19804_.m_135370_(BODY_PITCH), 2); else if (key == BODY_ROLL) visual[1].target(f_19804_.m_135370_(BODY_ROLL), 2);
        else if (key == SUPPORT) visual[2].target(f_19804_.m_135370_(SUPPORT), 2); else if (key == STEERING) visual[3].target(f_19804_.m_135370_(STEERING), 1);
        else if (key == ELEVATION) visual[4].target(f_19804_.m_135370_(ELEVATION), 1);
    }
    /**
     * The passed steps count is ignored: normal updates interpolate over 3 ticks, teleports over
     * 1.
     */
    @Override public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        lerpX = x; lerpY = y; lerpZ = z; lerpYaw = yaw; lerpSteps = teleport ? 1 : 3;
    }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Damage is processed only server-side, while alive, and for finite positive amounts not
        // blocked by m_6673_.
        if (m_6673_(source) || m_9236_().f_46443_ || !m_6084_() || !Float.isFinite(amount) || amount <= 0) return false;
        if (lastDamageSource == source && lastDamageTick == m_9236_().m_46467_()) return false;
        lastDamageSource = source; lastDamageTick = m_9236_().m_46467_();
        // A sneaking Player hitting an empty, non-deploying truck picks it up as an item that
        // keeps network, load state and health instead of damaging it.
        if (source.m_7640_() instanceof Player player && player.m_6144_() && m_20197_().isEmpty() && !deploying()) {
            ItemStack item = new ItemStack(MissilesMod.SX2190_ITEM.get());
            if (networkId != null) item.m_41784_().m_128362_("DefenseNetwork", networkId);
            item.m_41784_().m_128379_("Loaded", loaded()); item.m_41784_().m_128350_("Health", health()); m_19983_(item); m_146870_(); return true;
        }
        f_19804_.m_135381_(HEALTH, Math.max(0, health() - amount));
        // At zero health the loaded missile drops as an item together with 8 f_42416_ before
        // removal.
        if (health() <= 0) { if (loaded()) m_19998_(MissilesMod.SX2190_MISSILE_ITEM.get()); m_19983_(new ItemStack(Items.f_42416_, 8)); m_146870_(); }
        return true;
    }
    /**
     * Each tag key is applied only if present; health is clamped to 1..100 so a restored truck
     * never starts at 0 health.
     */
    public void restoreItem(ItemStack stack) {
        if (stack.m_41782_() && stack.m_41783_().m_128403_("DefenseNetwork")) setNetworkId(stack.m_41783_().m_128342_("DefenseNetwork"));
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Loaded")) f_19804_.m_135381_(LOADED, stack.m_41783_().m_128471_("Loaded"));
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Health")) f_19804_.m_135381_(HEALTH, Mth.m_14036_(stack.m_41783_().m_128457_("Health"), 1, 100));
    }
    /**
     * Same tag keys as the pickup item in m_6469_ and restoreItem, so all three must stay in step.
     */
    @Override public ItemStack m_142340_() { ItemStack item = new ItemStack(MissilesMod.SX2190_ITEM.get()); if (networkId != null) item.m_41784_().m_128362_("DefenseNetwork", networkId); item.m_41784_().m_128379_("Loaded", loaded()); item.m_41784_().m_128350_("Health", health()); return item; }
    /**
     * Missing keys fall back to loaded true and health 100; elevation is clamped to 0..85 and
     * deployment to 0..100, so a saved deployment resumes on load.
     */
    @Override protected void m_7378_(CompoundTag tag) { dynamics.restoreTerrain(tag.m_128457_("ChassisPitch"), tag.m_128457_("ChassisRoll")); f_19804_.m_135381_(CHASSIS_PITCH, dynamics.chassisPitch()); f_19804_.m_135381_(CHASSIS_ROLL, dynamics.chassisRoll()); f_19804_.m_135381_(LOADED, !tag.m_128441_("Loaded") || tag.m_128471_("Loaded")); f_19804_.m_135381_(HEALTH, Mth.m_14036_(tag.m_128441_("Health") ? tag.m_128457_("Health") : 100, 1, 100)); f_19804_.m_135381_(ELEVATION, Mth.m_14036_(tag.m_128457_("Elevation"), 0, 85)); f_19804_.m_135381_(DEPLOYMENT, Mth.m_14045_(tag.m_128451_("Deployment"), 0, 100)); f_19804_.m_135381_(TARGET, BlockPos.m_122022_(tag.m_128454_("Target"))); networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null; }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("ChassisPitch", dynamics.chassisPitch()); tag.m_128350_("ChassisRoll", dynamics.chassisRoll()); tag.m_128379_("Loaded", loaded()); tag.m_128350_("Health", health()); tag.m_128350_("Elevation", f_19804_.m_135370_(ELEVATION)); tag.m_128405_("Deployment", f_19804_.m_135370_(DEPLOYMENT)); tag.m_128356_("Target", target().m_121878_()); if (networkId != null) tag.m_128362_("DefenseNetwork", networkId); }
    /**
     * The network record is removed only for removal reasons whose m_146965_ is true, so other
     * removals keep the network entry.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { if (reason.m_146965_() && m_9236_() instanceof ServerLevel server) CommandNetworkData.get(server).remove(m_20148_()); super.m_142687_(reason); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
