/*
 * Server-side menu behind a command console that runs in one of two modes: a
 * CommandConsoleBlockEntity at a fixed block position, or a RenaultRadarEntity when truckId is
 * zero or more. It resolves the network UUID from whichever host is present. It pushes
 * CommandSnapshotPacket views of that network's nodes, plus tracked missiles, to the viewing
 * ServerPlayer. It applies CommandActionPacket requests through execute. Both snapshots and
 * commands are throttled by level time held in lastSnapshot and lastCommand, and execute ends by
 * sending a fresh snapshot so the client sees the result.
 */
package me.lanralio.missiles.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.command.SystemNode;
import me.lanralio.missiles.defense.DefenseNetworkCoordinator;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.network.CommandActionPacket;
import me.lanralio.missiles.network.CommandSnapshotPacket;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class CommandMenu extends AbstractContainerMenu{
    private final Player player;
    private final BlockPos consolePos;
    private final int truckId;
    /**
     * Long.MIN_VALUE means nothing has been sent yet, and the explicit checks against it matter:
     * time minus Long.MIN_VALUE overflows to a negative number, which would otherwise look like
     * "too soon" and block the first snapshot or command.
     */
    private long lastSnapshot=Long.MIN_VALUE;
    private long lastCommand=Long.MIN_VALUE;
    /**
     * A negative truckId selects console mode, and any value of zero or more selects the truck
     * entity with that id.
     */
    public CommandMenu(int id,Inventory inventory,BlockPos pos,int truckId){
        super(MissilesMod.COMMAND_MENU.get(),id);
        player=inventory.f_35978_;
        consolePos=pos.m_7949_();
        this.truckId=truckId;
    }
    /**
     * Reads the block position first and then the truck id as a plain int, so whatever opens the
     * menu must write them in that order.
     */
    public static CommandMenu fromNetwork(int id,Inventory inventory,FriendlyByteBuf buffer){return new CommandMenu(id,inventory,buffer.m_130135_(),buffer.readInt());}
    /**
     * Returns null when the host is gone or is another type, and callers treat null as "no
     * network".
     */
    public UUID network(){
        if(truckId>=0){
            return player.m_9236_().m_6815_(truckId) instanceof RenaultRadarEntity truck?truck.networkId():null;
        }
        return player.m_9236_().m_7702_(consolePos) instanceof CommandConsoleBlockEntity console?console.networkId():null;
    }
    public boolean mobile(){return truckId>=0;}
    @Override
    public ItemStack m_7648_(Player player,int slot){return ItemStack.f_41583_;}
    @Override
    public boolean m_6875_(Player viewer){
        if(truckId>=0)return viewer.m_9236_().m_6815_(truckId) instanceof RenaultRadarEntity truck&&truck.canUseConsole(viewer);
        return viewer.m_9236_().m_7702_(consolePos) instanceof CommandConsoleBlockEntity&&viewer.m_20275_(consolePos.m_123341_()+0.5,consolePos.m_123342_()+0.5,consolePos.m_123343_()+0.5)<=64;
    }
    @Override
    public void m_38946_(){
        super.m_38946_();
        // Runs super first, then sends only on the server and only while the menu is valid, at
        // most once per 10 units of level time. For example, after a send at time 100 nothing goes
        // out again until time 110.
        if(!(player instanceof ServerPlayer owner)||!(player.m_9236_() instanceof ServerLevel level)||!m_6875_(owner)||lastSnapshot!=Long.MIN_VALUE&&level.m_46467_()-lastSnapshot<10)return;
        sendSnapshot(owner);
    }
    public void sendSnapshot(ServerPlayer owner){
        ServerLevel level=owner.m_284548_();
        UUID network=network();
        // Copied into a mutable list because tracked missiles are appended below.
        List<SystemNode> nodes=new ArrayList<>(CommandNetworkData.get(level).snapshot(level,network));
        if(network!=null){
            int count=0;
            // Each tracked contact that resolves to a GuidedMissileEntity passing m_6084_ becomes
            // an extra node: FRIENDLY_MISSILE if it is an interceptor or carries this network id,
            // otherwise THREAT. At most 128 are added.
            for(UUID target:DefenseNetworkCoordinator.trackedContacts(level,network,level.m_46467_())){
                if(!(level.m_8791_(target) instanceof GuidedMissileEntity missile)||!missile.m_6084_())continue;
                SystemNode.Kind kind=missile.isDefenseInterceptor()||network.equals(missile.defenseNetworkId())?SystemNode.Kind.FRIENDLY_MISSILE:SystemNode.Kind.THREAT;
                // Missile nodes carry zero range and zero ammunition and are flagged enabled and
                // online.
                nodes.add(new SystemNode(missile.m_20148_(),network,level.m_46472_().m_135782_(),kind,missile.m_20182_(),missile.m_19879_(),0,0,true,true,missile.missileVariant().m_7912_()));
                if(++count==128)break;
            }
        }
        // The decoder rejects more than 384 nodes, so the network's own nodes plus up to 128
        // missiles must fit within that.
        ModNetwork.sendCommandSnapshot(owner,new CommandSnapshotPacket(f_38840_,network,CommandNetworkData.get(level).networkEnabled(network),List.copyOf(nodes)));
        lastSnapshot=level.m_46467_();
    }
    public void execute(ServerPlayer owner,CommandActionPacket packet){
        // Drops packets for another container id, from a viewer that fails the validity check,
        // from a player other than the one this menu was built for, or when no network resolves.
        if(packet.containerId()!=f_38840_||!m_6875_(owner)||owner!=player||network()==null)return;
        ServerLevel level=owner.m_284548_();
        long time=level.m_46467_();
        // Commands arriving less than 2 units of level time after the previous one are dropped
        // without any message.
        if(lastCommand!=Long.MIN_VALUE&&time-lastCommand<2)return;
        lastCommand=time;
        CommandNetworkData data=CommandNetworkData.get(level);
        UUID network=network();
        // The returned list is discarded; the call is made on data before the lookups and setters
        // below.
        data.snapshot(level,network);
        // Action 1 sets the whole network's flag, 0 sets one node's flag, and 2 fires from a
        // launcher node. Any other value with a resolvable node only re-sends the snapshot.
        if(packet.action()==1){
            data.setNetworkEnabled(network,packet.enabled());
        }else{
            SystemNode node=data.find(network,packet.nodeId());
            // The node must exist in this network and sit in the same dimension as the player's
            // level.
            if(node==null||!node.dimension().equals(level.m_46472_().m_135782_()))return;
            if(packet.action()==0)data.setEnabled(network,node.id(),packet.enabled());
            else if(packet.action()==2&&node.kind().launcher()&&data.enabled(node.id(),network)){
                BlockPos target=packet.target();
                // Besides two level checks on the position, the target's m_203193_ value from the
                // node must lie between 64*64 and range*range. With range 500, that means between
                // 4096 and 250000.
                if(level.m_151570_(target)||!level.m_6857_().m_61937_(target)||target.m_203193_(node.position())<64*64||target.m_203193_(node.position())>node.range()*node.range()){
                    owner.m_5661_(Component.m_237113_("Target outside launch envelope"),true);
                    return;
                }
                boolean accepted=false;
                // Offensive nodes fire through the block entity at the node's block position, and
                // SX2190 nodes through the Sx2190Entity with the node's id. Either must still
                // report this network, otherwise accepted stays false and the player sees the
                // unavailable message.
                if(node.kind()==SystemNode.Kind.OFFENSIVE&&level.m_46805_(node.blockPos())&&level.m_7702_(node.blockPos()) instanceof OffensiveLauncherBlockEntity launcher&&network.equals(launcher.networkId()))accepted=launcher.launchFromBinocular(target.m_123341_(),target.m_123342_(),target.m_123343_());
                else if(node.kind()==SystemNode.Kind.SX2190&&level.m_8791_(node.id()) instanceof Sx2190Entity truck&&network.equals(truck.networkId()))accepted=truck.requestRemoteLaunch(owner,target);
                owner.m_5661_(Component.m_237113_(accepted?"Launch sequence started":"Launcher unavailable or busy"),true);
            }
        }
        // Reached by every path that did not return early, so the client's list reflects the
        // change at once.
        sendSnapshot(owner);
    }
}
