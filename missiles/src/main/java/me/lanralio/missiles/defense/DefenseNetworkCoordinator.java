/*
 * Server-wide, in-memory coordination for defense networks. Maps keyed by dimension, network and
 * target record which launcher or C-RAM turret has claimed a missile, which threats and contacts
 * were reported recently, and which alert groups fired. Launchers call tryReserve before firing,
 * confirm once an interceptor exists, then refresh or release; C-RAM turrets use tryReserveCram
 * and releaseCram. Entries carry an expiry game time, are pruned lazily when a method is given the
 * current time, and are all cleared on server stop. Every public method is synchronized on the
 * class.
 */
package me.lanralio.missiles.defense;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
import me.lanralio.missiles.command.CommandNetworkData;
import me.lanralio.missiles.entity.GuidedMissileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers on the Forge bus so serverStopped receives the stop event.
 */
@Mod.EventBusSubscriber(modid="missiles",bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class DefenseNetworkCoordinator{
  /**
   * Lifetime in ticks for launcher claims, tracks and contacts; C-RAM claims and alerts use 10
   * instead.
   */
  private static final long RESERVATION_TICKS=40L;
  /**
   * Launcher claim per target; confirm adds the interceptor UUID, which pins the claim.
   */
  private static final Map<Key,Reservation> RESERVATIONS=new HashMap<>();
  private static final Map<Key,CramReservation> CRAM_RESERVATIONS=new HashMap<>();
  /**
   * Reported threat ids mapped to their expiry, read by trackedTargets.
   */
  private static final Map<Key,Long> TRACKS=new HashMap<>();
  /**
   * Reported contact ids mapped to their expiry, read by trackedContacts.
   */
  private static final Map<Key,Long> CONTACTS=new HashMap<>();
  /**
   * Alert groups mapped to their expiry, so signalThreatGroup can tell the first signal of a
   * burst.
   */
  private static final Map<AlertKey,Long> ALERTS=new HashMap<>();
  private DefenseNetworkCoordinator(){}
  /**
   * Fails unless turretPos passes m_46805_, targetId resolves to a GuidedMissileEntity, and the
   * turret's network equals network (null equals null). The turret must also be able to reserve
   * the target.
   */
  public static synchronized boolean tryReserveCram(final ServerLevel level,final UUID network,final UUID targetId,final BlockPos turretPos,final long gameTime){
    // Only C-RAM entries are pruned here.
    CRAM_RESERVATIONS.values().removeIf(reservation->reservation.expiresAt()<gameTime);
    if(!level.m_46805_(turretPos)||!(level.m_8791_(targetId) instanceof GuidedMissileEntity target)||!(level.m_7702_(turretPos) instanceof CramBlockEntity turret)||!Objects.equals(network,turret.networkId())||!turret.canReserve(target))return false;
    // Without a network every eligible turret succeeds, with no coordination.
    if(network==null)return true; final Key key=key(level,network,targetId); final CramReservation current=CRAM_RESERVATIONS.get(key);
    // Another turret keeps the claim only while its position passes m_46805_, it is on this
    // network and it can still reserve the target; otherwise the caller takes over. A turret may
    // renew its own claim.
    if(current!=null&&!current.turretPos().equals(turretPos)&&level.m_46805_(current.turretPos())&&level.m_7702_(current.turretPos()) instanceof CramBlockEntity currentTurret&&Objects.equals(network,currentTurret.networkId())&&currentTurret.canReserve(target))return false;
    // Claims last only 10 ticks, so a turret must keep calling to hold one.
    CRAM_RESERVATIONS.put(key,new CramReservation(turretPos.m_7949_(),gameTime+10L)); return true;
  }
  /**
   * Removes the claim only if this turret holds it.
   */
  public static synchronized void releaseCram(final ServerLevel level,final UUID network,final UUID targetId,final BlockPos turretPos){if(network==null||targetId==null)return;final Key key=key(level,network,targetId);final CramReservation current=CRAM_RESERVATIONS.get(key);if(current!=null&&current.turretPos().equals(turretPos))CRAM_RESERVATIONS.remove(key);}
  public static synchronized boolean tryReserve(final ServerLevel level,final UUID networkId,final UUID targetId,final BlockPos launcherPos,final long gameTime){
    // A null network skips coordination and always succeeds.
    cleanup(gameTime); if(networkId==null)return true;
    final Key key=key(level,networkId,targetId); Reservation reservation=RESERVATIONS.get(key);
    // A claim that fails valid is dropped and selection restarts.
    if(reservation!=null&&!valid(level,key,reservation)){RESERVATIONS.remove(key);reservation=null;}
    // With no claim, or one with no interceptor yet, the best launcher is reselected; once an
    // interceptor is recorded, only the holding launcher may continue.
    if(reservation==null||reservation.interceptorId()==null){
      if(!(level.m_8791_(targetId) instanceof GuidedMissileEntity target))return false;
      // Candidates are the network's defense positions plus the caller and any current holder,
      // deduplicated in insertion order.
      final LinkedHashSet<BlockPos> launchers=new LinkedHashSet<>(CommandNetworkData.get(level).defensePositions(level,networkId));launchers.add(launcherPos);if(reservation!=null)launchers.add(reservation.launcherPos());
      // Picks the available launcher with the shortest interception range, then the one
      // horizontally closest to the target, then the lowest position value. A 40-range and a
      // 100-range launcher both available gives the 40-range one, whatever the distances.
      final BlockPos preferred=launchers.stream()
        .filter(pos->available(level,networkId,target,pos,gameTime))
        .min(Comparator.comparingDouble((BlockPos pos)->range(level,pos))
          .thenComparingDouble(pos->DefenseCoverage.distanceSquared(target.m_20182_(),Vec3.m_82512_(pos)))
          .thenComparingLong(BlockPos::m_121878_)).orElse(null);
      // Any caller other than the chosen launcher is refused, including when no launcher is
      // available.
      if(!launcherPos.equals(preferred))return false;
    }
    else if(!reservation.launcherPos().equals(launcherPos))return false;
    // Extends expiry to now plus 40 ticks and keeps any interceptor already recorded.
    RESERVATIONS.put(key,new Reservation(launcherPos.m_7949_(),reservation==null?null:reservation.interceptorId(),gameTime+RESERVATION_TICKS));
    return true;
  }
  /**
   * Records interceptorId on the claim, which in tryReserve binds the target to this launcher.
   */
  public static synchronized void confirm(final ServerLevel level,final UUID networkId,final UUID targetId,final BlockPos launcherPos,final UUID interceptorId,final long gameTime){
    refresh(level,networkId,targetId,launcherPos,interceptorId,gameTime);
  }
  public static synchronized void refresh(final ServerLevel level,final UUID networkId,final UUID targetId,final BlockPos launcherPos,final long gameTime){refresh(level,networkId,targetId,launcherPos,null,gameTime);}
  /**
   * Does nothing if another launcher holds the claim. Otherwise it writes the updated claim if
   * still valid, or deletes it, so refreshing for a dead target clears it. A null interceptorId
   * keeps the existing one.
   */
  public static synchronized void refresh(final ServerLevel level,final UUID networkId,final UUID targetId,final BlockPos launcherPos,final UUID interceptorId,final long gameTime){if(networkId==null)return;final Key key=key(level,networkId,targetId);final Reservation current=RESERVATIONS.get(key);if(current!=null&&!current.launcherPos().equals(launcherPos))return;final Reservation updated=new Reservation(launcherPos.m_7949_(),interceptorId!=null?interceptorId:current==null?null:current.interceptorId(),gameTime+RESERVATION_TICKS);if(valid(level,key,updated))RESERVATIONS.put(key,updated);else RESERVATIONS.remove(key);}
  /**
   * Removes the claim only if launcherPos holds it.
   */
  public static synchronized void release(final ServerLevel level,final UUID networkId,final UUID targetId,final BlockPos launcherPos){if(networkId==null)return;final Key key=key(level,networkId,targetId);final Reservation current=RESERVATIONS.get(key);if(current!=null&&current.launcherPos().equals(launcherPos))RESERVATIONS.remove(key);}
  /**
   * A track expires 40 ticks after its last report; a null network is a valid key.
   */
  public static synchronized void reportThreat(final ServerLevel level,final UUID networkId,final UUID targetId,final long gameTime){cleanup(gameTime);TRACKS.put(key(level,networkId,targetId),gameTime+RESERVATION_TICKS);}
  /**
   * Returns targets matching the dimension and network (null matches null), in unspecified HashMap
   * order.
   */
  public static synchronized List<UUID> trackedTargets(final ServerLevel level,final UUID networkId,final long gameTime){cleanup(gameTime);final String dimension=level.m_46472_().m_135782_().toString();return TRACKS.entrySet().stream().filter(entry->entry.getKey().dimension().equals(dimension)&&Objects.equals(entry.getKey().networkId(),networkId)).map(entry->entry.getKey().targetId()).collect(Collectors.toList());}
  public static synchronized void reportContact(final ServerLevel level,final UUID networkId,final UUID targetId,final long time){cleanup(time);CONTACTS.put(key(level,networkId,targetId),time+RESERVATION_TICKS);}
  /**
   * Same filtering as trackedTargets, applied to contacts.
   */
  public static synchronized List<UUID> trackedContacts(final ServerLevel level,final UUID networkId,final long time){cleanup(time);return CONTACTS.keySet().stream().filter(key->key.dimension().equals(level.m_46472_().m_135782_().toString())&&Objects.equals(key.networkId(),networkId)).map(Key::targetId).toList();}
  /**
   * With a network, all its launchers share one alert key; without one, each launcher has its own.
   * Returns true only if no unexpired alert exists. Each call resets a 10-tick window, so a steady
   * stream of calls reports only once.
   */
  public static synchronized boolean signalThreatGroup(final ServerLevel level,final UUID networkId,final BlockPos launcherPos,final long gameTime){cleanup(gameTime);final AlertKey key=new AlertKey(level.m_46472_().m_135782_().toString(),networkId,networkId==null?launcherPos.m_7949_():BlockPos.f_121853_);final boolean firstSignal=!ALERTS.containsKey(key);ALERTS.put(key,gameTime+10);return firstSignal;}
  /**
   * Entries expire strictly after their expiry tick: expiresAt 100 survives a call at 100 and is
   * removed at 101.
   */
  private static void cleanup(final long gameTime){RESERVATIONS.values().removeIf(reservation->reservation.expiresAt()<gameTime);CRAM_RESERVATIONS.values().removeIf(reservation->reservation.expiresAt()<gameTime);TRACKS.values().removeIf(expiresAt->expiresAt<gameTime);CONTACTS.values().removeIf(expiresAt->expiresAt<gameTime);ALERTS.values().removeIf(expiresAt->expiresAt<gameTime);}
  private static Key key(final ServerLevel level,final UUID networkId,final UUID targetId){return new Key(level.m_46472_().m_135782_().toString(),networkId,targetId);}
  private record Key(String dimension,UUID networkId,UUID targetId){}
  /**
   * Only launchers and MK-4B units on the same network that can reserve the target at this time
   * qualify.
   */
  private static boolean available(final ServerLevel level,final UUID network,final GuidedMissileEntity target,final BlockPos pos,final long time){if(!level.m_46805_(pos))return false;final BlockEntity blockEntity=level.m_7702_(pos);return blockEntity instanceof DefenseLauncherBlockEntity launcher&&Objects.equals(network,launcher.networkId())&&launcher.canReserve(target,time)||blockEntity instanceof Mk4bBlockEntity mk4b&&Objects.equals(network,mk4b.networkId())&&mk4b.canReserve(target,time);}
  /**
   * Any block other than a DefenseLauncherBlockEntity, including an MK-4B, counts with
   * Mk4bBlockEntity.RANGE.
   */
  private static double range(final ServerLevel level,final BlockPos pos){return level.m_7702_(pos) instanceof DefenseLauncherBlockEntity launcher?launcher.interceptionRange():Mk4bBlockEntity.RANGE;}
  /**
   * Valid while the launcher position passes m_46805_, the target exists and m_6084_ holds, and
   * the block still belongs to the network and can engage it. Any recorded interceptor must still
   * exist and be tracking this target.
   */
  private static boolean valid(final ServerLevel level,final Key key,final Reservation reservation){if(!level.m_46805_(reservation.launcherPos()))return false;if(!(level.m_8791_(key.targetId()) instanceof GuidedMissileEntity target)||!target.m_6084_())return false;final BlockEntity blockEntity=level.m_7702_(reservation.launcherPos());final boolean candidate=blockEntity instanceof DefenseLauncherBlockEntity launcher&&Objects.equals(launcher.networkId(),key.networkId())&&launcher.canEngage(target)||blockEntity instanceof Mk4bBlockEntity mk4b&&Objects.equals(mk4b.networkId(),key.networkId())&&mk4b.canEngage(target);return candidate&&(reservation.interceptorId()==null||level.m_8791_(reservation.interceptorId()) instanceof GuidedMissileEntity interceptor&&interceptor.isTrackingIntercept(target));}
  /**
   * The static maps outlive a world, so clearing them here keeps claims from carrying into the
   * next server run in the same process.
   */
  @SubscribeEvent public static synchronized void serverStopped(final ServerStoppedEvent e){RESERVATIONS.clear();CRAM_RESERVATIONS.clear();TRACKS.clear();CONTACTS.clear();ALERTS.clear();}
  /**
   * A null interceptorId means nothing has launched yet.
   */
  private record Reservation(BlockPos launcherPos,UUID interceptorId,long expiresAt){}
  private record CramReservation(BlockPos turretPos,long expiresAt){}
  private record AlertKey(String dimension,UUID networkId,BlockPos launcherPos){}
}
