/*
 * Coordinates the launchers and radars of one defense network so that each target is engaged by at
 * most one launcher at a time, and so that threats and alerts are shared across the network. All
 * state sits in three static maps whose keys combine the dimension id string with UUIDs or a
 * position, and whose values carry an absolute gameTime at which the entry expires. Each public
 * method is synchronized on the class, so the maps are only touched under one lock. Expired
 * entries are dropped lazily by cleanup, which runs at the start of tryReserve, reportThreat,
 * trackedTargets and signalThreatGroup.
 */
package me.lanralio.missiles.defense;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class DefenseNetworkCoordinator {
    /**
     * Expiry offset used for reservations and tracks; an entry written at tick 100 expires at 140,
     * survives cleanup at 140 because the test is strictly less-than, and is removed from tick 141
     * on.
     */
    private static final long RESERVATION_TICKS = 40L;

    /**
     * Only one launcher position may hold a given dimension, network and target key, which is how
     * duplicate engagements are prevented.
     */
    private static final Map<Key, Reservation> RESERVATIONS = new HashMap<>();
    private static final Map<Key, Long> TRACKS = new HashMap<>();
    private static final Map<AlertKey, Long> ALERTS = new HashMap<>();

    private DefenseNetworkCoordinator() {
    }

    /**
     * Fails only when a different launcher holds a live reservation; the same launcher calling
     * again succeeds and pushes its expiry forward by RESERVATION_TICKS.
     */
    public static synchronized boolean tryReserve(ServerLevel level, UUID networkId, UUID targetId, BlockPos launcherPos, long gameTime) {
        cleanup(gameTime);
        Key key = key(level, networkId, targetId);
        Reservation existing = RESERVATIONS.get(key);
        if (existing != null && !existing.launcherPos().equals(launcherPos)) {
            return false;
        }

        RESERVATIONS.put(key, new Reservation(launcherPos.m_7949_(), gameTime + RESERVATION_TICKS));
        return true;
    }

    /**
     * Writes without checking the holder and without cleanup, so it replaces any other launcher's
     * reservation for this target.
     */
    public static synchronized void confirm(ServerLevel level, UUID networkId, UUID targetId, BlockPos launcherPos, long gameTime) {
        RESERVATIONS.put(
                key(level, networkId, targetId),
                new Reservation(launcherPos.m_7949_(), gameTime + RESERVATION_TICKS)
        );
    }

    /**
     * Extends the expiry only for the current holder or when no entry exists; a reservation held
     * by another launcher is left untouched.
     */
    public static synchronized void refresh(ServerLevel level, UUID networkId, UUID targetId, BlockPos launcherPos, long gameTime) {
        Key key = key(level, networkId, targetId);
        Reservation existing = RESERVATIONS.get(key);
        if (existing == null || existing.launcherPos().equals(launcherPos)) {
            RESERVATIONS.put(key, new Reservation(launcherPos.m_7949_(), gameTime + RESERVATION_TICKS));
        }
    }

    /**
     * Only the holding launcher can release, so a late release from a launcher that lost the slot
     * cannot clear the new owner's reservation.
     */
    public static synchronized void release(ServerLevel level, UUID networkId, UUID targetId, BlockPos launcherPos) {
        Key key = key(level, networkId, targetId);
        Reservation existing = RESERVATIONS.get(key);
        if (existing != null && existing.launcherPos().equals(launcherPos)) {
            RESERVATIONS.remove(key);
        }
    }

    public static synchronized void reportThreat(ServerLevel level, UUID networkId, UUID targetId, long gameTime) {
        cleanup(gameTime);
        TRACKS.put(key(level, networkId, targetId), gameTime + RESERVATION_TICKS);
    }

    /**
     * Returns each target that was reported on this network in this dimension within the last 40
     * ticks; the list is built fresh on every call, and an empty list means no live tracks.
     */
    public static synchronized List<UUID> trackedTargets(ServerLevel level, UUID networkId, long gameTime) {
        cleanup(gameTime);
        String dimension = level.m_46472_().m_135782_().toString();
        return TRACKS.entrySet().stream()
                .filter(entry -> entry.getKey().dimension().equals(dimension) && entry.getKey().networkId().equals(networkId))
                .map(entry -> entry.getKey().targetId())
                .collect(Collectors.toList());
    }

    public static synchronized boolean signalThreatGroup(ServerLevel level, UUID networkId, BlockPos launcherPos, long gameTime) {
        cleanup(gameTime);
        // Unnetworked launchers alert per position; networked ones share one alert per network.
        AlertKey key = new AlertKey(
                level.m_46472_().m_135782_().toString(),
                networkId,
                networkId == null ? launcherPos.m_7949_() : BlockPos.f_121853_
        );
        // The result is true only when no live alert exists; a signal at tick 100 expires at 110,
        // and a repeat at 105 returns false and moves the expiry to 115, so steady signals stay
        // silent.
        boolean firstSignal = !ALERTS.containsKey(key);
        ALERTS.put(key, gameTime + 10L);
        return firstSignal;
    }

    /**
     * Not called by confirm, refresh or release, so entries past their expiry can still be in the
     * map when those methods run.
     */
    private static void cleanup(long gameTime) {
        RESERVATIONS.values().removeIf(reservation -> reservation.expiresAt() < gameTime);
        TRACKS.values().removeIf(expiresAt -> expiresAt < gameTime);
        ALERTS.values().removeIf(expiresAt -> expiresAt < gameTime);
    }

    private static Key key(ServerLevel level, UUID networkId, UUID targetId) {
        return new Key(level.m_46472_().m_135782_().toString(), networkId, targetId);
    }

    private record Key(String dimension, UUID networkId, UUID targetId) {
    }

    private record Reservation(BlockPos launcherPos, long expiresAt) {
    }

    private record AlertKey(String dimension, UUID networkId, BlockPos launcherPos) {
    }
}
