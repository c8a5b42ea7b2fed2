/*
 * Links the mod's block entities and SX2190 trucks to CommandNetworkData. Each supported block
 * gets a stable UUID from its dimension and position, and a network UUID read from whichever
 * launcher, radar, turret or console type it is. It also sends a periodic SystemNode report with
 * kind, range, ammunition and status. tick spreads those reports across ticks by position, enabled
 * asks the network data whether a node is switched on, and matches checks a stored node against
 * the block entity now at its position.
 */
package me.lanralio.missiles.command;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;
import me.lanralio.missiles.defense.CramTargeting;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class SystemControl {
    private SystemControl(){}
    /**
     * Hashes the dimension identifier and the position's long value into a name-based UUID. The
     * same block in the same dimension gets the same id every time, while equal positions in
     * different dimensions get different ids.
     */
    public static UUID id(ServerLevel level,BlockPos pos){return UUID.nameUUIDFromBytes((level.m_46472_().m_135782_()+":"+pos.m_121878_()).getBytes(StandardCharsets.UTF_8));}
    /**
     * Returns null for any block entity that is not one of the six listed types; enabled treats
     * null as having no network.
     */
    public static UUID network(final BlockEntity blockEntity){return blockEntity instanceof DefenseLauncherBlockEntity defenseLauncher?defenseLauncher.networkId():blockEntity instanceof CramBlockEntity cram?cram.networkId():blockEntity instanceof RadarBlockEntity radar?radar.networkId():blockEntity instanceof OffensiveLauncherBlockEntity offensiveLauncher?offensiveLauncher.networkId():blockEntity instanceof Mk4bBlockEntity mk4b?mk4b.networkId():blockEntity instanceof CommandConsoleBlockEntity console?console.networkId():null;}
    /**
     * Returns true when the block is not in a server level or has no network, so only networked
     * blocks on the server read the stored enabled flag.
     */
    public static boolean enabled(final BlockEntity blockEntity){final UUID network=network(blockEntity);return!(blockEntity.m_58904_()instanceof ServerLevel level)||(network==null||CommandNetworkData.get(level).enabled(id(level,blockEntity.m_58899_()),network));}
    /**
     * Staggers reports by position: at game time 1000 with a position value of 7, (1000+7)%20 is
     * 7, so this block reports at 1013, 1033 and so on, not on the same tick as every other block.
     */
    public static void tick(final BlockEntity blockEntity){if(blockEntity.m_58904_()instanceof ServerLevel level&&(level.m_46467_()+blockEntity.m_58899_().m_121878_())%20L==0L)report(blockEntity);}
    /**
     * Unknown block entity types return before anything is reported, and range and ammunition stay
     * 0 where a branch leaves them, as for the console. Block nodes send entityId -1, enabled and
     * online as true, and status READY, except radars, which send SCANNING or STANDBY.
     */
    public static void report(final BlockEntity blockEntity){if(!(blockEntity.m_58904_()instanceof ServerLevel level))return;SystemNode.Kind kind;double range=0;int ammunition=0;
        // Patriot versus SeaRAM is decided by the launcher itself; ammunition counts only missiles
        // the launcher reports as visible.
        if(blockEntity instanceof DefenseLauncherBlockEntity defenseLauncher){kind=defenseLauncher.isPatriot()?SystemNode.Kind.PATRIOT:SystemNode.Kind.SEARAM;range=defenseLauncher.interceptionRange();ammunition=defenseLauncher.visibleMissileCount();}
        else if(blockEntity instanceof CramBlockEntity cram){kind=SystemNode.Kind.CRAM;range=CramTargeting.RANGE;ammunition=cram.ammunition();} else if(blockEntity instanceof RadarBlockEntity){kind=SystemNode.Kind.RADAR;range=1024;}
        else if(blockEntity instanceof OffensiveLauncherBlockEntity offensiveLauncher){kind=SystemNode.Kind.OFFENSIVE;ammunition=offensiveLauncher.loadedMissileCount();range=2048;} else if(blockEntity instanceof Mk4bBlockEntity mk4b){kind=SystemNode.Kind.MK4B;range=Mk4bBlockEntity.RANGE;ammunition=mk4b.ammunition();}
        else if(blockEntity instanceof CommandConsoleBlockEntity){kind=SystemNode.Kind.CONSOLE;} else return;UUID network=network(blockEntity);CommandNetworkData.get(level).report(level,new SystemNode(id(level,blockEntity.m_58899_()),network,level.m_46472_().m_135782_(),kind,Vec3.m_82512_(blockEntity.m_58899_()),-1,range,ammunition,true,true,blockEntity instanceof RadarBlockEntity radar?(radar.scanning()?"SCANNING":"STANDBY"):"READY"));}
    /**
     * Trucks use their entity UUID rather than a position hash, pass their entity id instead of
     * -1, report a fixed range of 4096 and count ammunition as 1 when loaded, else 0.
     */
    public static void report(final Sx2190Entity truck){if(truck.m_9236_()instanceof ServerLevel level)CommandNetworkData.get(level).report(level,new SystemNode(truck.m_20148_(),truck.networkId(),level.m_46472_().m_135782_(),SystemNode.Kind.SX2190,truck.m_20182_(),truck.m_19879_(),4096,truck.loaded()?1:0,true,true,truck.deploying()?"DEPLOYING":"READY"));}
    /**
     * True only when a block entity exists at the node's block position and reports the same
     * network; a block with no network yields null, which never equals a node's network.
     */
    public static boolean matches(final ServerLevel level,final SystemNode node){final BlockEntity blockEntity=level.m_7702_(node.blockPos());return blockEntity!=null&&node.network().equals(network(blockEntity));}
}
