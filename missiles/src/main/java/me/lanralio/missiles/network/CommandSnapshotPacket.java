/*
 * Server-to-client view of a command network: container id, optional network UUID, the
 * network-wide enabled flag and the node list. A presence boolean precedes the UUID so a null
 * network survives the trip. Nodes follow a count in a fixed field order that decode mirrors
 * exactly. Node network ids are not sent per node; decode gives every node the packet's network.
 * The handler forwards the packet to CommandClient.accept through the client-only DistExecutor
 * path.
 */
package me.lanralio.missiles.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import me.lanralio.missiles.client.command.CommandClient;
import me.lanralio.missiles.command.SystemNode;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CommandSnapshotPacket(int containerId,UUID network,boolean enabled,List<SystemNode> nodes){
    /**
     * Status is written with a limit of 96 and read back with the same limit, so the two values
     * must change together.
     */
    public static void encode(CommandSnapshotPacket packet,FriendlyByteBuf buf){buf.m_130130_(packet.containerId);buf.writeBoolean(packet.network!=null);if(packet.network!=null)buf.m_130077_(packet.network);buf.writeBoolean(packet.enabled);buf.m_130130_(packet.nodes.size());for(SystemNode node:packet.nodes){buf.m_130077_(node.id());buf.m_130085_(node.dimension());buf.m_130068_(node.kind());buf.writeDouble(node.position().f_82479_);buf.writeDouble(node.position().f_82480_);buf.writeDouble(node.position().f_82481_);buf.writeInt(node.entityId());buf.writeDouble(node.range());buf.m_130130_(node.ammunition());buf.writeBoolean(node.enabled());buf.writeBoolean(node.online());buf.m_130072_(node.status(),96);}}
    /**
     * Counts below 0 or above 384 throw before the list is allocated, so a bad size cannot force a
     * huge allocation. The result is an unmodifiable copy.
     */
    public static CommandSnapshotPacket decode(FriendlyByteBuf buf){int id=buf.m_130242_();UUID network=buf.readBoolean()?buf.m_130259_():null;boolean enabled=buf.readBoolean();int count=buf.m_130242_();if(count<0||count>384)throw new IllegalArgumentException("Invalid command snapshot size");List<SystemNode> nodes=new ArrayList<>(count);for(int i=0;i<count;i++)nodes.add(new SystemNode(buf.m_130259_(),network,buf.m_130281_(),buf.m_130066_(SystemNode.Kind.class),new Vec3(buf.readDouble(),buf.readDouble(),buf.readDouble()),buf.readInt(),buf.readDouble(),buf.m_130242_(),buf.readBoolean(),buf.readBoolean(),buf.m_130136_(96)));return new CommandSnapshotPacket(id,network,enabled,List.copyOf(nodes));}
    public static void handle(CommandSnapshotPacket packet,Supplier<NetworkEvent.Context> supplier){NetworkEvent.Context context=supplier.get();context.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->CommandClient.accept(packet)));context.setPacketHandled(true);}
}
