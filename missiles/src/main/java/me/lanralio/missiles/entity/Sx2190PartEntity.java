/*
 * Provides one Forge part hitbox of an Sx2190Entity. updateBounds sets the active flag that gates
 * picking, pushing, damage and interaction. A part is active only while the parent's m_6084_
 * holds; parts in the "missile" group also need loaded() to be true. Until the first updateBounds
 * call every part is inactive.
 */
package me.lanralio.missiles.entity;

import me.lanralio.missiles.vehicle.Sx2190Geometry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/** One hitbox of an SX-2190 vehicle. */
public final class Sx2190PartEntity extends PartEntity<Sx2190Entity> {
    private final Sx2190Geometry.Hitbox hitbox;
    /**
     * Recomputed on each updateBounds call.
     */
    private boolean active;

    public Sx2190PartEntity(Sx2190Entity parent, Sx2190Geometry.Hitbox hitbox) {
        super(parent);
        this.hitbox = hitbox;
    }

    public void updateBounds() {
        Sx2190Entity truck = getParent();
        // the missile hitboxes only exist while a missile is loaded
        this.active = truck.m_6084_() && (!hitbox.group().equals("missile") || truck.loaded());
        // An inactive part collapses to a zero-size box at the truck's position.
        AABB local = active ? Sx2190Geometry.bounds(hitbox, truck.m_146908_(),
            truck.elevation(1), truck.steering(1),
            truck.bodyPitch(1), truck.bodyRoll(1),
            truck.chassisPitch(1), truck.chassisRoll(1),
            truck.m_20182_()) : new AABB(truck.m_20182_(), truck.m_20182_());
        Vec3 center = local.m_82399_();
        // Placement takes the box center in x and z and its f_82289_ value for y.
        m_6034_(center.f_82479_, local.f_82289_, center.f_82481_);
        m_20011_(local);
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return active; }
    @Override public boolean m_5829_() { return active; }
    @Override public boolean m_6094_() { return false; }
    @Override public Entity m_20201_() { return getParent().m_20201_(); }
    @Override public boolean m_7306_(Entity entity) { return this == entity || getParent() == entity; }
    @Override public ItemStack m_142340_() { return getParent().m_142340_(); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // An inactive part returns false and does not pass damage to the parent.
        return active && getParent().m_6469_(source, amount);
    }
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // An inactive part answers PASS without reaching the parent.
        return active ? getParent().m_6096_(player, hand) : InteractionResult.PASS;
    }
    @Override public InteractionResult m_7111_(Player player, Vec3 location, InteractionHand hand) {
        // The location is ignored, so both interaction paths share the active check.
        return m_6096_(player, hand);
    }
}
