/*
 * Provides one Forge part hitbox of a RenaultRadarEntity: either a geometry part or, when part is
 * null, the console. updateBounds recomputes the box from the parent's yaw, radar rotation,
 * steering, support and body and chassis tilt at partial tick 1, then places the part on that box.
 * Damage, interaction, the pick result and several identity queries go to the parent.
 */
package me.lanralio.missiles.entity;

import me.lanralio.missiles.command.EquipmentGeometry;
import me.lanralio.missiles.vehicle.RenaultGeometry;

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

public final class RenaultRadarPartEntity extends PartEntity<RenaultRadarEntity> {
    /**
     * A null part marks the console hitbox; it selects consoleBounds here and the console flag in
     * interactPart.
     */
    private final EquipmentGeometry.Part part;
    public RenaultRadarPartEntity(RenaultRadarEntity parent, EquipmentGeometry.Part part) { super(parent); this.part = part; }

    public void updateBounds() {
        RenaultRadarEntity truck = getParent();
        AABB local = part == null
            ? RenaultGeometry.consoleBounds(truck.m_146908_(), truck.bodyPitch(1), truck.bodyRoll(1),
                truck.chassisPitch(1), truck.chassisRoll(1), truck.m_20182_())
            : RenaultGeometry.bounds(part, truck.m_146908_(), truck.radarRotation(1), truck.steering(1),
                truck.bodyPitch(1), truck.bodyRoll(1), truck.support(1),
                truck.chassisPitch(1), truck.chassisRoll(1), truck.m_20182_());
        Vec3 center = local.m_82399_();
        // Position takes the box center in x and z and its f_82289_ value for y.
        m_6034_(center.f_82479_, local.f_82289_, center.f_82481_);
        m_20011_(local);
    }
    @Override protected void m_8097_() {}
    /**
     * Parts read and write nothing; their box comes only from updateBounds.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    /**
     * Every part, the console included, answers true here while the parent's m_6084_ holds.
     */
    @Override public boolean m_6087_() { return getParent().m_6084_(); }
    /**
     * Unlike m_6087_, the console always answers false here.
     */
    @Override public boolean m_5829_() { return part != null && getParent().m_6084_(); }
    @Override public boolean m_6094_() { return false; }
    @Override public Entity m_20201_() { return getParent().m_20201_(); }
    /**
     * The parent counts as the same entity as this part.
     */
    @Override public boolean m_7306_(Entity entity) { return this == entity || getParent() == entity; }
    @Override public ItemStack m_142340_() { return getParent().m_142340_(); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Damage is passed to the parent with its source and amount unchanged.
        return getParent().m_6469_(source, amount);
    }
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Tells the parent whether the console was used, through part == null.
        return getParent().interactPart(player, hand, part == null);
    }
    @Override public InteractionResult m_7111_(Player player, Vec3 location, InteractionHand hand) {
        // The clicked location is dropped, so both interaction paths reach interactPart the same
        // way.
        return m_6096_(player, hand);
    }
}
