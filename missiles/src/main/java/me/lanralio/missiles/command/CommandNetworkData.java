/*
 * Holds server-wide saved data listing the nodes of command networks, keyed by node UUID, plus a
 * set of paused network UUIDs. Nodes call report repeatedly; each call stamps the game time and
 * keeps the node's user-set enabled flag. snapshot works out whether each node is online from that
 * stamp. It also deletes block nodes in loaded chunks that no longer pass SystemControl.matches.
 * Only the fields that load reads back are saved. Loaded nodes therefore start offline with status
 * "OFFLINE" until they report again.
 */
package me.lanralio.missiles.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class CommandNetworkData extends SavedData {
    private static final class Entry {
        SystemNode node;
        /**
         * Long.MIN_VALUE means the node has not reported since load, and snapshot treats that as
         * offline.
         */
        long seen = Long.MIN_VALUE;
        Entry(SystemNode node) { this.node = node; }
    }

    /**
     * Insertion order is kept, so snapshot and saving list nodes in the order they were first
     * added, and the 256 cap in snapshot keeps the earliest ones.
     */
    private final Map<UUID, Entry> nodes = new LinkedHashMap<>();
    private final Set<UUID> paused = new HashSet<>();

    public static CommandNetworkData get(ServerLevel level) {
        // The data is stored in one fixed level's data storage under a single key, so every
        // dimension shares the same instance.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(CommandNetworkData::load, CommandNetworkData::new, "missiles_command_networks");
    }

    public boolean networkEnabled(UUID network) { return network == null || !paused.contains(network); }
    /**
     * A node counts as enabled unless its network is paused. An unknown node, or one stored under
     * a different network, also counts as enabled.
     */
    public boolean enabled(UUID id, UUID network) {
        Entry entry = nodes.get(id);
        return networkEnabled(network) && (entry == null || !Objects.equals(entry.node.network(), network) || entry.node.enabled());
    }

    public void report(ServerLevel level, SystemNode incoming) {
        // A report with no network removes the node from every network.
        if (incoming.network() == null) {
            remove(incoming.id());
            return;
        }
        Entry existing = nodes.get(incoming.id());
        // The user-set enabled flag carries over between reports. A new node, or one that moved to
        // another network, starts enabled.
        boolean previous = existing == null || !existing.node.network().equals(incoming.network()) || existing.node.enabled();
        SystemNode next = new SystemNode(incoming.id(), incoming.network(), incoming.dimension(), incoming.kind(), incoming.position(), incoming.entityId(), incoming.range(), incoming.ammunition(), previous, true, incoming.status());
        if (existing == null) {
            existing = new Entry(next);
            nodes.put(next.id(), existing);
            m_77762_();
        } else {
            // Only changes to saved fields mark the data dirty. Status and online are not saved,
            // and entityId is saved only as its sign, so only a switch between entity and block
            // counts. enabled is carried over unchanged, so it is not compared.
            if (!existing.node.network().equals(next.network()) || !existing.node.position().equals(next.position()) || existing.node.ammunition() != next.ammunition() || existing.node.kind() != next.kind()
                    || existing.node.range() != next.range() || !existing.node.dimension().equals(next.dimension()) || (existing.node.entityId() >= 0) != (next.entityId() >= 0)) m_77762_();
            existing.node = next;
        }
        // The seen stamp is not saved, so updating it does not mark the data dirty.
        existing.seen = level.m_46467_();
    }

    public void remove(UUID id) { if (nodes.remove(id) != null) m_77762_(); }

    public boolean setEnabled(UUID network, UUID id, boolean enabled) {
        Entry entry = nodes.get(id);
        // Console nodes, and nodes on another network, cannot be toggled.
        if (entry == null || !entry.node.network().equals(network) || entry.node.kind() == SystemNode.Kind.CONSOLE) return false;
        SystemNode base = entry.node;
        entry.node = new SystemNode(base.id(), base.network(), base.dimension(), base.kind(), base.position(), base.entityId(), base.range(), base.ammunition(), enabled, base.online(), base.status());
        m_77762_();
        return true;
    }

    public void setNetworkEnabled(UUID network, boolean enabled) {
        if (network == null) return;
        // Set add and remove report whether the set changed, so only a real change marks the data
        // dirty.
        if (enabled ? paused.remove(network) : paused.add(network)) m_77762_();
    }

    public List<SystemNode> snapshot(ServerLevel level, UUID network) {
        if (network == null) return List.of();
        List<SystemNode> result = new ArrayList<>();
        Iterator<Entry> iterator = nodes.values().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            SystemNode node = entry.node;
            if (!node.network().equals(network) || !node.dimension().equals(level.m_46472_().m_135782_())) continue;
            // Block nodes have a negative entityId. They are deleted for good only when their
            // chunk is loaded and they fail SystemControl.matches. Nodes in unloaded chunks are
            // kept.
            if (node.entityId() < 0 && level.m_46805_(node.blockPos()) && !SystemControl.matches(level, node)) {
                iterator.remove();
                m_77762_();
                continue;
            }
            // A node is online if it reported within the last 40 ticks and not in the future. Seen
            // at 1000, it is online up to time 1040 and offline from 1041.
            boolean online = entry.seen != Long.MIN_VALUE && level.m_46467_() >= entry.seen && level.m_46467_() - entry.seen <= 40L;
            result.add(new SystemNode(node.id(), node.network(), node.dimension(), node.kind(), node.position(), node.entityId(), node.range(), node.ammunition(), node.enabled(), online, online ? node.status() : "OFFLINE"));
            // At most 256 nodes are returned per call, and iteration stops there.
            if (result.size() == 256) break;
        }
        return List.copyOf(result);
    }

    public SystemNode find(UUID network, UUID id) {
        Entry entry = nodes.get(id);
        // Returns the stored node, whose online flag is the one set by the last report or load,
        // not the 40-tick check in snapshot.
        return entry == null || !entry.node.network().equals(network) ? null : entry.node;
    }

    public List<BlockPos> defensePositions(ServerLevel level, UUID network) {
        // Returns block positions for SEARAM, PATRIOT and MK4B nodes on the network in the level's
        // dimension.
        return nodes.values().stream().map(entry -> entry.node).filter(node -> Objects.equals(node.network(), network) && node.dimension().equals(level.m_46472_().m_135782_()) && (node.kind() == SystemNode.Kind.SEARAM || node.kind() == SystemNode.Kind.PATRIOT || node.kind() == SystemNode.Kind.MK4B)).map(SystemNode::blockPos).toList();
    }

    public static CommandNetworkData load(CompoundTag tag) {
        CommandNetworkData data = new CommandNetworkData();
        for (Tag raw : tag.m_128437_("Nodes", 10)) {
            CompoundTag nodeTag = (CompoundTag) raw;
            // Entries without UUID Id or Network fields are skipped.
            if (!nodeTag.m_128403_("Id") || !nodeTag.m_128403_("Network")) continue;
            // A dimension string that fails to parse gives null, and the entry is then skipped, as
            // is a kind ordinal out of range.
            ResourceLocation dimension = ResourceLocation.m_135820_(nodeTag.m_128461_("Dimension"));
            int kind = nodeTag.m_128451_("Kind");
            if (dimension != null && kind >= 0 && kind < SystemNode.Kind.values().length) {
                Vec3 pos = new Vec3(nodeTag.m_128459_("X"), nodeTag.m_128459_("Y"), nodeTag.m_128459_("Z"));
                if (!Double.isFinite(pos.f_82479_) || !Double.isFinite(pos.f_82480_) || !Double.isFinite(pos.f_82481_)) continue;
                // entityId is restored only as 0 or -1, matching the saved sign. A non-finite
                // range becomes 0, and range is clamped to 0..4096 and ammo to 0..1200. A missing
                // Enabled tag means enabled.
                SystemNode node = new SystemNode(nodeTag.m_128342_("Id"), nodeTag.m_128342_("Network"), dimension, SystemNode.Kind.values()[kind], pos, nodeTag.m_128471_("Entity") ? 0 : -1, Double.isFinite(nodeTag.m_128459_("Range")) ? Math.max(0, Math.min(4096, nodeTag.m_128459_("Range"))) : 0, Math.max(0, Math.min(1200, nodeTag.m_128451_("Ammo"))), !nodeTag.m_128441_("Enabled") || nodeTag.m_128471_("Enabled"), false, "OFFLINE");
                data.nodes.put(node.id(), new Entry(node));
            }
        }
        for (Tag raw : tag.m_128437_("Paused", 10)) {
            CompoundTag pausedTag = (CompoundTag) raw;
            if (pausedTag.m_128403_("Id")) data.paused.add(pausedTag.m_128342_("Id"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry entry : nodes.values()) {
            SystemNode node = entry.node;
            CompoundTag nodeTag = new CompoundTag();
            nodeTag.m_128362_("Id", node.id());
            nodeTag.m_128362_("Network", node.network());
            nodeTag.m_128359_("Dimension", node.dimension().toString());
            nodeTag.m_128405_("Kind", node.kind().ordinal());
            nodeTag.m_128347_("X", node.position().f_82479_);
            nodeTag.m_128347_("Y", node.position().f_82480_);
            nodeTag.m_128347_("Z", node.position().f_82481_);
            nodeTag.m_128379_("Entity", node.entityId() >= 0);
            nodeTag.m_128347_("Range", node.range());
            nodeTag.m_128405_("Ammo", node.ammunition());
            nodeTag.m_128379_("Enabled", node.enabled());
            list.add(nodeTag);
        }
        tag.m_128365_("Nodes", list);
        ListTag pausedList = new ListTag();
        for (UUID id : paused) { CompoundTag pausedTag = new CompoundTag(); pausedTag.m_128362_("Id", id); pausedList.add(pausedTag); }
        tag.m_128365_("Paused", pausedList);
        return tag;
    }
}
