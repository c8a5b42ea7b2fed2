/*
 * Menu bound to one Sx2190Entity, valid while that truck exists and its canOperate check passes
 * for the player. The server constructor takes the entity directly. The network factory reads an
 * int entity id and looks it up in the player's level, keeping a null truck when the id no longer
 * resolves to an Sx2190Entity.
 */
package me.lanralio.missiles.menu;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class Sx2190ControlMenu extends AbstractContainerMenu {
    private final Sx2190Entity truck;
    private final int entityId;

    public Sx2190ControlMenu(int id, Inventory inventory, Sx2190Entity truck) {
        this(id, truck, truck.m_19879_());
    }

    private Sx2190ControlMenu(int id, Sx2190Entity truck, int entityId) {
        super(MissilesMod.SX2190_MENU.get(), id);
        this.truck = truck;
        this.entityId = entityId;
    }

    public static Sx2190ControlMenu fromNetwork(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The id is stored separately, so it is still available even when the entity lookup fails.
        int entityId = buffer.readInt();
        return new Sx2190ControlMenu(id,
                inventory.f_35978_.m_9236_().m_6815_(entityId) instanceof Sx2190Entity truck ? truck : null, entityId);
    }

    public Sx2190Entity truck() {
        return truck;
    }

    public int entityId() {
        return entityId;
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A null truck makes the menu invalid for every player.
        return truck != null && truck.canOperate(player);
    }
}
