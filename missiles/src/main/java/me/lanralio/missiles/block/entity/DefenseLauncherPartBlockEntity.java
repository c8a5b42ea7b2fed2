package me.lanralio.missiles.block.entity;

import me.lanralio.missiles.MissilesMod;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One cell of a multiblock; it only remembers which controller block it belongs to.
 */
public final class DefenseLauncherPartBlockEntity extends BlockEntity {
    private BlockPos controller;

    public DefenseLauncherPartBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.DEFENSE_LAUNCHER_PART_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Never null: until a controller is set, the part answers its own position.
     */
    public BlockPos controllerPos() {
        return controller != null ? controller : f_58858_;
    }

    /**
     * Client-side shapes, the ammo label and the debris read the controller, so it is sent with a
     * block update.
     */
    public void setController(BlockPos pos) {
        controller = pos;
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Nothing is written while no controller is set, and loading that tag gives null again.
        if (controller != null) tag.m_128356_("Controller", controller.m_121878_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without the key clears the controller, so a part reloaded from such a tag answers
        // its own position again instead of keeping an earlier one.
        controller = tag.m_128441_("Controller") ? BlockPos.m_122022_(tag.m_128454_("Controller")) : null;
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    @Override public ClientboundBlockEntityDataPacket m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // A packet that carries no tag leaves the current controller unchanged.
        if (packet.m_131708_() != null) m_142466_(packet.m_131708_());
    }
}
