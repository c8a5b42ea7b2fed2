// Stand-in for Minecraft 1.20.1, the host: Entity, only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.PartEntity;

/**
 * Something that lives in a level: position, motion, rotation, a box sized from its type, synced
 * data, riders and a vehicle, save data. The level ticks it through m_8119_.
 */
public abstract class Entity {
  /** Places a rider at a point (positionRider's callback). */
  @FunctionalInterface
  public interface MoveFunction {
    void m_20372_(Entity passenger, double x, double y, double z);
  }

  public enum RemovalReason {
    KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
    CHANGED_DIMENSION(false, false);

    private final boolean destroy, save;

    RemovalReason(boolean destroy, boolean save) {
      this.destroy = destroy;
      this.save = save;
    }

    /** shouldDestroy: the entity is gone for good (killed or discarded). */
    public boolean m_146965_() { return destroy; }
    /** shouldSave */
    public boolean m_146966_() { return save; }
  }

  /** ENTITY_COUNTER: source of unique entity ids. */
  public static final AtomicInteger f_19843_ = new AtomicInteger();

  private final EntityType<?> type;
  private Level level;
  private int id;
  private UUID uuid = UUID.randomUUID();
  private Vec3 position = Vec3.f_82478_;
  private Vec3 deltaMovement = Vec3.f_82478_;
  private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
  private float yRot, xRot;
  private boolean onGround, shiftKeyDown;
  private float maxUpStep;
  private RemovalReason removalReason;
  private final List<Entity> passengers = new ArrayList<>();
  private Entity vehicle;

  /** xo, yo, zo: the position at the start of this tick. */
  public double f_19854_, f_19855_, f_19856_;
  /** yRotO, xRotO: the rotation at the start of this tick. */
  public float f_19859_, f_19860_;
  /** noPhysics: moves through blocks. */
  public boolean f_19794_;
  /** noCulling: drawn even when its box is off-screen. */
  public boolean f_19811_;
  /** horizontalCollision, verticalCollision, verticalCollisionBelow of the last move. */
  public boolean f_19862_, f_19863_, f_201939_;
  protected boolean f_19798_;
  public int f_19797_;
  protected final RandomSource f_19796_ = RandomSource.m_216327_();
  protected final SynchedEntityData f_19804_;

  public Entity(EntityType<?> type, Level level) {
    this.type = type;
    this.level = level;
    m_20234_(f_19843_.incrementAndGet());
    this.f_19804_ = new SynchedEntityData(this);
    m_8097_();
    m_6034_(0, 0, 0);
  }

  protected abstract void m_8097_();
  protected abstract void m_7378_(CompoundTag tag);
  protected abstract void m_7380_(CompoundTag tag);

  /** getEntityData */
  public SynchedEntityData m_20088_() { return f_19804_; }

  /** onSyncedDataUpdated: a synced value changed. */
  public void m_7350_(EntityDataAccessor<?> key) {}

  public EntityType<?> m_6095_() { return type; }
  public Level m_9236_() { return level; }
  /** Host: moves the entity to another level object (e.g. the client copy). */
  public void setLevel(Level level) { this.level = level; }

  public int m_19879_() { return id; }
  public void m_20234_(int id) { this.id = id; }
  public UUID m_20148_() { return uuid; }
  public void m_20084_(UUID uuid) { this.uuid = uuid; }

  // ---- ticking and removal

  /** tick: the base keeps the previous position and rotation and counts ticks; subclasses call it first. */
  public void m_8119_() {
    f_19854_ = position.f_82479_;
    f_19855_ = position.f_82480_;
    f_19856_ = position.f_82481_;
    f_19859_ = yRot;
    f_19860_ = xRot;
    f_19797_++;
    if (vehicle != null && vehicle.m_213877_()) m_8127_();
  }

  /** discard */
  public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

  /** remove: marks the entity removed; the level drops it. Riders and vehicle are let go. */
  public void m_142687_(RemovalReason reason) {
    // The game leaves the vehicle only when the reason destroys the entity; here every reason
    // does.
    if (removalReason == null) removalReason = reason;
    m_20153_();
    m_8127_();
  }

  public boolean m_213877_() { return removalReason != null; }
  public boolean m_6084_() { return !m_213877_(); }
  /** shouldBeSaved */
  public boolean m_142391_() { return removalReason == null || removalReason.m_146966_(); }

  // ---- position, motion, rotation, box

  public double m_20185_() { return position.f_82479_; }
  public double m_20186_() { return position.f_82480_; }
  public double m_20189_() { return position.f_82481_; }
  public Vec3 m_20182_() { return position; }
  public BlockPos m_20183_() { return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_()); }

  /** setPos: moves the entity, rebuilds its box and carries its riders along. */
  public void m_6034_(double x, double y, double z) {
    position = new Vec3(x, y, z);
    bb = m_142242_();
    for (Entity passenger : passengers) m_7332_(passenger);
  }

  public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

  /** getPosition: between the last tick's position and this one. */
  public Vec3 m_20318_(float partialTick) {
    return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick, f_19855_ + (m_20186_() - f_19855_) * partialTick,
        f_19856_ + (m_20189_() - f_19856_) * partialTick);
  }

  /** getEyeHeight / getEyePosition */
  public float m_20192_() { return type.m_20679_() * 0.85F; }
  public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }
  public Vec3 m_20299_(float partialTick) { return m_20318_(partialTick).m_82520_(0, m_20192_(), 0); }

  /** getLookAngle: unit vector of the view; yaw 0 faces +Z, 90 faces -X; positive pitch looks down. */
  public Vec3 m_20154_() {
    double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
    return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
  }

  public Vec3 m_20184_() { return deltaMovement; }
  public void m_20256_(Vec3 motion) { deltaMovement = motion; }
  public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

  public float m_146908_() { return yRot; }
  public float m_146909_() { return xRot; }
  public void m_146922_(float yaw) { if (Float.isFinite(yaw)) yRot = yaw; }
  public void m_146926_(float pitch) { if (Float.isFinite(pitch)) xRot = pitch; }
  /** setYHeadRot / setYBodyRot: only living entities turn head and body apart. */
  public void m_5616_(float yaw) {}
  public void m_5618_(float yaw) {}

  public AABB m_20191_() { return bb; }
  public void m_20011_(AABB box) { bb = box; }

  /** makeBoundingBox: the type's width and height standing at the position. */
  protected AABB m_142242_() {
    double half = type.m_20678_() / 2.0;
    return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + type.m_20679_(), m_20189_() + half);
  }

  /** getBoundingBoxForCulling / shouldRenderAtSqrDistance */
  public AABB m_6921_() { return bb.m_82400_(0.5); }
  public boolean m_6783_(double distanceSqr) {
    double size = ((bb.f_82291_ - bb.f_82288_) + (bb.f_82292_ - bb.f_82289_) + (bb.f_82293_ - bb.f_82290_)) / 3.0;
    // A zero size counts as 1 here; the game replaces only NaN.
    double range = (Double.isNaN(size) || size == 0 ? 1 : size) * 64.0;
    return distanceSqr < range * range;
  }

  /** lerpTo: where the server says the entity is; applied at once here. */
  public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
    m_146922_(yaw);
    m_146926_(pitch);
    m_6034_(x, y, z);
  }

  public double m_20238_(Vec3 pos) { return position.m_82557_(pos); }
  public double m_20275_(double x, double y, double z) { return position.m_82557_(new Vec3(x, y, z)); }
  public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }

  // ---- movement

  public boolean m_20096_() { return onGround; }
  public void m_6853_(boolean onGround) { this.onGround = onGround; }
  /** setOnGroundWithKnownMovement */
  public void m_289603_(boolean onGround, Vec3 movement) { this.onGround = onGround; }

  /** isInWater: the plain world has no fluids that entities track. */
  public boolean m_20069_() { return f_19798_; }

  public void m_274367_(float step) { maxUpStep = step; }
  /** Forge: the height the entity steps up without jumping. */
  public float getStepHeight() { return maxUpStep; }

  /**
   * move: steps the box by the movement, stopping at the level's block collision shapes, one axis
   * at a time (Y, then X, then Z). Colliding components of the motion are zeroed.
   */
  public void m_6478_(MoverType type, Vec3 movement) {
    if (f_19794_) {
      m_146884_(position.m_82549_(movement));
      return;
    }
    List<AABB> obstacles = new ArrayList<>();
    for (VoxelShape shape : level.m_186434_(this, bb.m_82369_(movement))) {
      // Each shape counts as its whole bounding box, so a stair blocks like a full cube; the game
      // collides with the exact shape.
      if (!shape.m_83281_()) obstacles.add(shape.m_83215_());
    }
    // This stub always moves along X before Z and never steps up to getStepHeight. The game moves
    // along Z first when Z is the larger, and steps up ledges.
    AABB box = bb;
    double dy = clip(box, obstacles, 1, movement.f_82480_);
    box = shift(box, 0, dy, 0);
    double dx = clip(box, obstacles, 0, movement.f_82479_);
    box = shift(box, dx, 0, 0);
    double dz = clip(box, obstacles, 2, movement.f_82481_);
    m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
    boolean hitX = Math.abs(dx - movement.f_82479_) > 1.0E-7, hitZ = Math.abs(dz - movement.f_82481_) > 1.0E-7;
    f_19862_ = hitX || hitZ;
    f_19863_ = Math.abs(dy - movement.f_82480_) > 1.0E-7;
    f_201939_ = f_19863_ && movement.f_82480_ < 0;
    m_289603_(f_201939_, new Vec3(dx, dy, dz));
    if (f_19862_ || f_19863_) {
      Vec3 m = deltaMovement;
      m_20334_(hitX ? 0 : m.f_82479_, f_19863_ ? 0 : m.f_82480_, hitZ ? 0 : m.f_82481_);
    }
    m_20101_();
  }

  private static AABB shift(AABB b, double x, double y, double z) {
    return new AABB(b.f_82288_ + x, b.f_82289_ + y, b.f_82290_ + z, b.f_82291_ + x, b.f_82292_ + y, b.f_82293_ + z);
  }

  private static double min(AABB b, int axis) { return axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_; }
  private static double max(AABB b, int axis) { return axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_; }

  /** How far the box can go along one axis before touching an obstacle that overlaps it on the other two. */
  private static double clip(AABB box, List<AABB> obstacles, int axis, double d) {
    if (d == 0) return 0;
    final double eps = 1.0E-7;
    for (AABB o : obstacles) {
      boolean overlaps = true;
      for (int other = 0; other < 3; other++) {
        if (other != axis && (max(o, other) <= min(box, other) + eps || min(o, other) >= max(box, other) - eps)) overlaps = false;
      }
      if (!overlaps) continue;
      if (d > 0 && min(o, axis) >= max(box, axis) - eps) d = Math.min(d, Math.max(0, min(o, axis) - max(box, axis)));
      else if (d < 0 && max(o, axis) <= min(box, axis) + eps) d = Math.max(d, Math.min(0, max(o, axis) - min(box, axis)));
    }
    return d;
  }

  /** checkInsideBlocks: no block of the plain world reacts to entities inside it. */
  protected void m_20101_() {}

  // ---- riding

  public List<Entity> m_20197_() { return Collections.unmodifiableList(new ArrayList<>(passengers)); }
  public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
  public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }
  public Entity m_20202_() { return vehicle; }

  public Entity m_20201_() {
    Entity root = this;
    while (root.m_20202_() != null) root = root.m_20202_();
    return root;
  }

  /** isPassengerOfSameVehicle */
  public boolean m_20365_(Entity other) { return m_20201_() == other.m_20201_(); }

  /** canAddPassenger */
  protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

  /** getControllingPassenger: nobody steers a plain entity. */
  public LivingEntity m_6688_() { return null; }

  /** isControlledByLocalInstance */
  public boolean m_6109_() { return !level.f_46443_; }

  /** startRiding */
  public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }

  public boolean m_7998_(Entity vehicle, boolean force) {
    if (vehicle == this.vehicle || vehicle == this || vehicle.m_20201_() == this) return false;
    if (!force && !vehicle.m_7310_(this)) return false;
    m_8127_();
    this.vehicle = vehicle;
    vehicle.passengers.add(this);
    vehicle.m_7332_(this);
    return true;
  }

  /** stopRiding */
  public void m_8127_() {
    if (vehicle == null) return;
    Entity old = vehicle;
    vehicle = null;
    old.passengers.remove(this);
    onDismount(old);
  }

  /** Host: after leaving a vehicle (living entities step to its dismount spot). */
  protected void onDismount(Entity vehicle) {}

  /** ejectPassengers */
  public void m_20153_() {
    for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
  }

  /** positionRider */
  public void m_7332_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }

  protected void m_19956_(Entity passenger, MoveFunction move) {
    if (!m_20363_(passenger)) return;
    // The rider's own offset is left out; the game adds it, which lowers a player by 0.35.
    move.m_20372_(passenger, m_20185_(), m_20186_() + type.m_20679_() * 0.75, m_20189_());
  }

  /** getDismountLocationForPassenger: on top of the vehicle by default. */
  public Vec3 m_7688_(LivingEntity passenger) { return new Vec3(m_20185_(), bb.f_82292_, m_20189_()); }

  // ---- interaction

  public boolean m_6144_() { return shiftKeyDown; }
  public void m_20260_(boolean sneaking) { shiftKeyDown = sneaking; }

  /** hurt: a plain entity takes no damage. */
  public boolean m_6469_(DamageSource source, float amount) { return false; }
  /** isInvulnerableTo */
  public boolean m_6673_(DamageSource source) { return false; }

  /** interact / interactAt: right-click by a player. */
  public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
  public InteractionResult m_7111_(Player player, Vec3 location, InteractionHand hand) { return InteractionResult.PASS; }

  /** isPickable / canBeCollidedWith / isPushable / canCollideWith / is */
  public boolean m_6087_() { return false; }
  public boolean m_5829_() { return false; }
  public boolean m_6094_() { return false; }
  public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20365_(other); }
  public boolean m_7306_(Entity entity) { return this == entity; }

  /** getPickResult: the stack a middle-click picks, none by default. */
  public ItemStack m_142340_() { return null; }

  /** spawnAtLocation: drops the stack as an item entity at the entity's feet. */
  public ItemEntity m_19983_(ItemStack stack) {
    if (stack.m_41619_() || level.f_46443_) return null;
    ItemEntity drop = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
    level.m_7967_(drop);
    return drop;
  }

  public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); }

  /** Forge: entities made of several part entities. */
  public boolean isMultipartEntity() { return false; }
  public PartEntity<?>[] getParts() { return null; }

  /** getAddEntityPacket: how a client learns of the entity; the mod's entities give Forge's. */
  public Packet<ClientGamePacketListener> m_5654_() {
    throw new UnsupportedOperationException("No spawn packet for " + this);
  }

  // ---- save and load

  /** saveWithoutId: position, motion, rotation, UUID and the subclass's data. */
  public CompoundTag m_20240_(CompoundTag tag) {
    // This stub saves separate PosX, MotionX and Yaw keys. The game saves Pos, Motion and Rotation
    // lists, so tags from one do not load in the other.
    tag.m_128347_("PosX", m_20185_());
    tag.m_128347_("PosY", m_20186_());
    tag.m_128347_("PosZ", m_20189_());
    tag.m_128347_("MotionX", deltaMovement.f_82479_);
    tag.m_128347_("MotionY", deltaMovement.f_82480_);
    tag.m_128347_("MotionZ", deltaMovement.f_82481_);
    tag.m_128350_("Yaw", yRot);
    tag.m_128350_("Pitch", xRot);
    tag.m_128379_("OnGround", onGround);
    tag.m_128362_("UUID", uuid);
    m_7380_(tag);
    return tag;
  }

  /** load */
  public void m_20258_(CompoundTag tag) {
    // Values are kept as read; the game zeroes any saved motion component above 10 and rejects a
    // position that is not finite.
    m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
    m_146922_(tag.m_128457_("Yaw"));
    m_146926_(tag.m_128457_("Pitch"));
    f_19859_ = yRot;
    f_19860_ = xRot;
    onGround = tag.m_128471_("OnGround");
    if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
    m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
    f_19854_ = m_20185_();
    f_19855_ = m_20186_();
    f_19856_ = m_20189_();
    m_7378_(tag);
  }

  @Override public String toString() {
    return getClass().getSimpleName() + "[" + id + " " + type + " @ " + String.format("%.2f, %.2f, %.2f", m_20185_(), m_20186_(), m_20189_()) + "]";
  }
}
