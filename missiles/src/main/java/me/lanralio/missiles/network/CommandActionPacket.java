/*
 * Client-to-server request from the command screen. All five fields are written even when an
 * action ignores some of them. The handler runs on the server work queue and hands the packet to
 * CommandMenu.execute, which does all validation.
 */
package me.lanralio.missiles.network;

import java.util.UUID;
import java.util.function.Supplier;

import me.lanralio.missiles.menu.CommandMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CommandActionPacket(int containerId,int action,UUID nodeId,boolean enabled,BlockPos target){
    public static void encode(CommandActionPacket packet,FriendlyByteBuf buf){buf.m_130130_(packet.containerId);buf.m_130130_(packet.action);buf.m_130077_(packet.nodeId);buf.writeBoolean(packet.enabled);buf.m_130064_(packet.target);}
    public static CommandActionPacket decode(FriendlyByteBuf buf){return new CommandActionPacket(buf.m_130242_(),buf.m_130242_(),buf.m_130259_(),buf.readBoolean(),buf.m_130135_());}
    /**
     * The packet is dropped when there is no sender or the sender's f_36096_ is not a CommandMenu.
     */
    public static void handle(CommandActionPacket packet,Supplier<NetworkEvent.Context> supplier){NetworkEvent.Context context=supplier.get();context.enqueueWork(()->{ServerPlayer player=context.getSender();if(player!=null&&player.f_36096_ instanceof CommandMenu menu)menu.execute(player,packet);});context.setPacketHandled(true);}
}
