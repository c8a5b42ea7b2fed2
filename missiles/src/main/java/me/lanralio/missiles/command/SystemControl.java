package me.lanralio.missiles.command;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;
import me.lanralio.missiles.entity.Sx2190Entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers that register missile-system blocks and entities with the per-level command
 * network and gate their use on its state.
 */
public final class SystemControl {
    private SystemControl(){}
    /**
     * Derives a stable id from dimension name and packed block position, so the same block always
     * maps to the same UUID across reloads and in separate dimensions.
     */
    public static UUID id(ServerLevel l,BlockPos p){return UUID.nameUUIDFromBytes((l.m_46472_().m_135782_()+":"+p.m_121878_()).getBytes(StandardCharsets.UTF_8));}
    /**
     * Returns null for block entities that belong to no network; callers treat null as
     * unnetworked.
     */
    public static UUID network(final BlockEntity b){return b instanceof DefenseLauncherBlockEntity d?d.networkId():b instanceof CramBlockEntity c?c.networkId():b instanceof RadarBlockEntity r?r.networkId():b instanceof OffensiveLauncherBlockEntity o?o.networkId():b instanceof Mk4bBlockEntity m?m.networkId():b instanceof CommandConsoleBlockEntity c?c.networkId():null;}
    /**
     * Outside a server level, or with no network, a block counts as enabled; only networked blocks
     * on the server are looked up.
     */
    public static boolean enabled(final BlockEntity b){final UUID n=network(b);return!(b.m_58904_()instanceof ServerLevel l)||(n==null||CommandNetworkData.get(l).enabled(id(l,b.m_58899_()),n));}
    /**
     * Adding the packed position spreads reports so blocks report once every 20 ticks on differing
     * ticks instead of all at once.
     */
    public static void tick(final BlockEntity b){if(b.m_58904_()instanceof ServerLevel l&&(l.m_46467_()+b.m_58899_().m_121878_())%20L==0L)report(b);}
    /**
     * Fixed ranges here (160, 1024, 2048, 480) are the reported coverage per kind; unknown block
     * types report nothing.
     */
    public static void report(final BlockEntity b){if(!(b.m_58904_()instanceof ServerLevel l))return;SystemNode.Kind k;double r=0;int a=0;
        if(b instanceof DefenseLauncherBlockEntity d){k=d.isPatriot()?SystemNode.Kind.PATRIOT:SystemNode.Kind.SEARAM;r=d.interceptionRange();a=d.visibleMissileCount();}
        else if(b instanceof CramBlockEntity c){k=SystemNode.Kind.CRAM;r=160;a=c.ammunition();} else if(b instanceof RadarBlockEntity){k=SystemNode.Kind.RADAR;r=1024;}
        else if(b instanceof OffensiveLauncherBlockEntity o){k=SystemNode.Kind.OFFENSIVE;a=o.loadedMissileCount();r=2048;} else if(b instanceof Mk4bBlockEntity m){k=SystemNode.Kind.MK4B;r=480;a=m.ammunition();}
        else if(b instanceof CommandConsoleBlockEntity){k=SystemNode.Kind.CONSOLE;} else return;UUID n=network(b);CommandNetworkData.get(l).report(l,new SystemNode(id(l,b.m_58899_()),n,l.m_46472_().m_135782_(),k,Vec3.m_82512_(b.m_58899_()),-1,r,a,true,true,b instanceof RadarBlockEntity rr?(rr.scanning()?"SCANNING":"STANDBY"):"READY"));}
    /**
     * Entities report with their own UUID and entity id, unlike blocks, which use the derived
     * position id and -1.
     */
    public static void report(final Sx2190Entity e){if(e.m_9236_()instanceof ServerLevel l)CommandNetworkData.get(l).report(l,new SystemNode(e.m_20148_(),e.networkId(),l.m_46472_().m_135782_(),SystemNode.Kind.SX2190,e.m_20182_(),e.m_19879_(),4096,e.loaded()?1:0,true,true,e.deploying()?"DEPLOYING":"READY"));}
    /**
     * A node still matches only if a block entity stands at its position and sits on the same
     * network; a null network from the block fails the equals.
     */
    public static boolean matches(final ServerLevel l,final SystemNode n){final BlockEntity b=l.m_7702_(n.blockPos());return b!=null&&n.network().equals(network(b));}
}
