/*
 * Holds a defense-network UUID for a console block, saves it under the "DefenseNetwork" tag and
 * opens a CommandMenu for players. setNetworkId reports each change to SystemControl, and
 * serverTick hands the console to SystemControl.tick on every server tick. The same load method,
 * m_142466_, handles both saved data and client update packets, so the client copy follows the
 * server's id.
 */
package me.lanralio.missiles.block.entity;

import java.util.UUID;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.command.SystemControl;
import me.lanralio.missiles.menu.CommandMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public final class CommandConsoleBlockEntity extends BlockEntity {
    /**
     * Starts random, so a newly placed console gets a network of its own. m_142466_ later replaces
     * it with the saved id, or with a new random id if the tag has none.
     */
    private UUID networkId = UUID.randomUUID();

    public CommandConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(MissilesMod.COMMAND_CONSOLE_BLOCK_ENTITY.get(), pos, state);
    }

    public UUID networkId() { return networkId; }

    /**
     * Stores the id and reports it to SystemControl. Then, only when a level is attached, it calls
     * m_7260_ with the same state as both old and new and with flag 3.
     */
    public void setNetworkId(UUID value) {
        networkId = value;
        m_6596_();
        SystemControl.report(this);
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    public void open(ServerPlayer player) {
        // Returns without opening when m_20275_ for the block center, offset by 0.5 on each axis,
        // is above 64.
        if (player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) > 64) return;
        NetworkHooks.openScreen(
            player,
            new SimpleMenuProvider(
                (id, inventory, owner) -> new CommandMenu(id, inventory, f_58858_, -1),
                Component.m_237113_("ISD bridge console")
            ),
            buffer -> {
                // The extra data is the position and then -1, the same values given to the
                // server-side CommandMenu, so both sides build the menu from matching arguments.
                buffer.m_130064_(f_58858_);
                buffer.writeInt(-1);
            }
        );
    }

    public static void serverTick(Level ignoredLevel, BlockPos ignoredPos, BlockState ignoredState, CommandConsoleBlockEntity console) {
        SystemControl.tick(console);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (networkId != null) tag.m_128362_("DefenseNetwork", networkId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing tag yields a fresh random id rather than null, so networkId is never null
        // after loading; CramBlockEntity instead leaves it null.
        networkId = tag.m_128403_("DefenseNetwork") ? tag.m_128342_("DefenseNetwork") : UUID.randomUUID();
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public ClientboundBlockEntityDataPacket m_58483_() { return getUpdatePacket(); }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // Update packets carry the tag from m_187482_ and pass through the same load method as
        // saved data.
        if (packet.m_131708_() != null) m_142466_(packet.m_131708_());
    }

    @Override
    public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82400_(2.0); }
}
