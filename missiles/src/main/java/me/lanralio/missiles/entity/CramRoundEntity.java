/*
 * Simulates a short point-defense round that flies in a straight line. On the server it sweeps
 * each tick's step for GuidedMissileEntity targets by closest approach, and it ends in a burst on
 * a hit, an obstruction or fuse expiry. configure must run after the round is positioned, because
 * it records the launch point that trailLength measures from. Hostility is judged against both the
 * launch network and the controller's live network. State reaches clients through spawn data and
 * saves through tags.
 */
package me.lanralio.missiles.entity;

import java.util.UUID;

import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.defense.CramTargeting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/** Short-lived point-defense round; hostility is rechecked every tick. */
public final class CramRoundEntity extends Entity implements IEntityAdditionalSpawnData {
    /**
     * Block position of the launching CramBlockEntity; currentNetwork reads the live network from
     * it.
     */
    private BlockPos controller = BlockPos.f_121853_;
    private UUID network;
    /**
     * fuseTicks stays at 16 until configure or loaded data replaces it, and loading bounds it to
     * 3..30.
     */
    private int age, fuseTicks = 16;
    private Vec3 launchPosition = Vec3.f_82478_;

    public CramRoundEntity(EntityType<? extends CramRoundEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Stores the result of m_7949_ on the controller and derives the fuse from the target distance
     * through CramTargeting.
     */
    public void configure(BlockPos controller, UUID network, Vec3 initialVelocity, double targetDistance) {
        this.controller = controller.m_7949_();
        this.network = network;
        this.fuseTicks = CramTargeting.fuseTicks(targetDistance);
        // The launch point is the current position, so the round must be placed before this call.
        this.launchPosition = m_20182_();
        m_20256_(initialVelocity);
    }

    @Override protected void m_8097_() {}

    @Override public void m_8119_() {
        super.m_8119_();
        // to is where the round would be after one full tick of velocity.
        Vec3 from = m_20182_(), velocity = m_20184_(), to = from.m_82549_(velocity);
        if (m_9236_() instanceof ServerLevel level) {
            age++;
            Vec3 blocked = CramTargeting.obstruction(level, from, to, controller);
            // Without an obstruction a hit may fall anywhere in this tick, up to a fraction of 1.
            // With one, the square root of squared distance over squared speed gives the fraction
            // of the step before it: 2 blocks ahead at 4 per tick gives .5. The speed floor avoids
            // dividing by zero.
            double maximumInterval = blocked == null ? 1
                : Math.sqrt(blocked.m_82557_(from) / Math.max(velocity.m_82556_(), 1.0E-9));
            GuidedMissileEntity best = null;
            double bestTime = Double.POSITIVE_INFINITY;
            // Candidates come from the swept box grown by 3.75 and filtered by canHit.
            for (GuidedMissileEntity missile : level.m_6443_(GuidedMissileEntity.class,
                    new AABB(from, to).m_82400_(3.75), this::canHit)) {
                Vec3 relativePosition = from.m_82546_(missile.m_20182_());
                Vec3 relativeVelocity = velocity.m_82546_(missile.m_20184_());
                double time = CramTargeting.closestTime(relativePosition, relativeVelocity);
                // A missile qualifies when its closest approach falls inside the allowed fraction
                // and the squared miss distance is at most .5625, within .75 blocks; the earliest
                // such missile wins.
                if (time <= maximumInterval && time < bestTime && relativePosition
                        .m_82549_(relativeVelocity.m_82490_(time)).m_82556_() <= .5625) {
                    best = missile;
                    bestTime = time;
                }
            }
            if (best != null) {
                // The round moves to its own position at the closest-approach time before
                // bursting.
                m_146884_(from.m_82549_(velocity.m_82490_(bestTime)));
                // Nuclear variants use a fixed .45 miss chance. A miss still bursts and ends the
                // round.
                float missChance = best.missileVariant().isNuclear() ? .45F : CramTargeting.MISS_CHANCE;
                // The hit is credited to currentNetwork rather than the network stored at launch.
                if (level.f_46441_.m_188501_() >= missChance) best.takeCramHit(currentNetwork());
                burst(level);
                return;
            }
            // In the same tick a missile hit takes priority over an obstruction, and an
            // obstruction over fuse expiry.
            if (blocked != null) { m_146884_(blocked); burst(level); return; }
            if (age >= fuseTicks) { m_146884_(to); burst(level); return; }
        } else if (m_9236_().f_46443_ && ++age > fuseTicks + 2) {
            m_146870_(); return;
        }
        // Otherwise the round advances one full step.
        m_146884_(to);
    }

    /** Rendered separation from the launch point along the flight direction, clamped to 7 blocks. */
    public float trailLength(float partialTicks) {
        Vec3 velocity = m_20184_();
        // Example: 10 blocks along a velocity of 4 per tick at partialTicks .5 gives 10 - 2 = 8;
        // minus .44 that is 7.56, capped to 7.
        double launched = m_20182_().m_82546_(launchPosition).m_82526_(velocity.m_82541_())
            - (1 - partialTicks) * velocity.m_82553_();
        return (float) Math.max(0, Math.min(7, launched - .44));
    }

    /** Both the launch-time network and the controller's current network must treat the missile as hostile. */
    public boolean canHit(GuidedMissileEntity missile) {
        // If the controller is unloaded or no longer a CramBlockEntity, currentNetwork returns the
        // launch network, and the two checks coincide.
        return CramTargeting.hostile(missile, network) && CramTargeting.hostile(missile, currentNetwork());
    }

    private UUID currentNetwork() {
        // Falls back to the launch network when the m_46805_ check on controller fails or the
        // block entity there is some other type.
        return m_9236_().m_46805_(controller)
            && m_9236_().m_7702_(controller) instanceof CramBlockEntity blockEntity
            ? blockEntity.networkId() : network;
    }

    private void burst(ServerLevel level) {
        // Particles appear at the final position, which each caller sets just before.
        level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_(), m_20189_(), 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 2, .15, .15, .15, .02);
        m_146870_();
    }

    @Override protected void m_7378_(CompoundTag tag) {
        // A missing LaunchX falls back to the current position, and a missing DefenseNetwork gives
        // null; the fuse is bounded to 3..30, as in readSpawnData.
        controller = BlockPos.m_122022_(tag.m_128454_("Controller"));
        network = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : null;
        launchPosition = tag.m_128441_("LaunchX")
            ? new Vec3(tag.m_128459_("LaunchX"), tag.m_128459_("LaunchY"), tag.m_128459_("LaunchZ"))
            : m_20182_();
        age = tag.m_128451_("Age");
        fuseTicks = Math.max(3, Math.min(30, tag.m_128451_("FuseTicks")));
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128356_("Controller", controller.m_121878_());
        tag.m_128347_("LaunchX", launchPosition.f_82479_);
        tag.m_128347_("LaunchY", launchPosition.f_82480_);
        tag.m_128347_("LaunchZ", launchPosition.f_82481_);
        tag.m_128405_("Age", age);
        tag.m_128405_("FuseTicks", fuseTicks);
        // DefenseNetwork is written only when set, matching the null fallback on load.
        if (network != null) tag.m_128362_("DefenseNetwork", network);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * The order here must match readSpawnData: three velocity doubles, three launch doubles, then
     * age and fuseTicks.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buf) {
        Vec3 velocity = m_20184_();
        buf.writeDouble(velocity.f_82479_); buf.writeDouble(velocity.f_82480_); buf.writeDouble(velocity.f_82481_);
        buf.writeDouble(launchPosition.f_82479_);
        buf.writeDouble(launchPosition.f_82480_); buf.writeDouble(launchPosition.f_82481_);
        buf.m_130130_(age); buf.m_130130_(fuseTicks);
    }
    @Override public void readSpawnData(FriendlyByteBuf buf) {
        // The first three doubles are the velocity written by writeSpawnData.
        m_20334_(buf.readDouble(), buf.readDouble(), buf.readDouble());
        launchPosition = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        age = buf.m_130242_(); fuseTicks = Math.max(3, Math.min(30, buf.m_130242_()));
    }
    @Override public void m_6453_(double x, double y, double z, float yaw, float pitch, int step, boolean teleport) {
        // Ignores rotation, step count and the teleport flag and sets the given position directly.
        m_6034_(x, y, z);
    }
    /**
     * 24 * 24 * 64 = 36864, the square of 192.
     */
    @Override public boolean m_6783_(double distance) { return distance < 24 * 24 * 64; }
    @Override public AABB m_6921_() {
        // The -7 offset matches the 7-block cap in trailLength; the box is then padded by .3.
        return m_20191_().m_82369_(m_20184_().m_82541_().m_82490_(-7)).m_82400_(.3);
    }
}
