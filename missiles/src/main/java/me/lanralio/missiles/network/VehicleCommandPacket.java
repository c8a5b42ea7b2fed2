/*
 * Carries a client request about one Sx2190Entity. encode and decode write and read the id, the
 * launch flag and the target in the same order. handle applies the request on the main thread
 * through enqueueWork. Without the launch flag it opens the truck's controls, and only for the
 * player that m_6688_ returns. A launch goes to requestLaunch only when the sender's open menu is
 * the matching control menu and the target passes the coordinate, height and m_6857_ checks.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.menu.Sx2190ControlMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record VehicleCommandPacket(int entityId, boolean launch, BlockPos target) {
    /**
     * The write order here must match the argument order in decode, because the buffer is read
     * back by position.
     */
    public static void encode(VehicleCommandPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.entityId);
        buffer.writeBoolean(packet.launch);
        buffer.m_130064_(packet.target);
    }

    public static VehicleCommandPacket decode(FriendlyByteBuf buffer) {
        return new VehicleCommandPacket(buffer.readInt(), buffer.readBoolean(), buffer.m_130135_());
    }

    public static void handle(VehicleCommandPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The id is resolved in the sender's own level, so an unknown id or an entity of
            // another type drops the request with no reply.
            if (!(player.m_9236_().m_6815_(packet.entityId) instanceof Sx2190Entity truck)) return;
            if (!packet.launch) {
                if (truck.m_6688_() == player) truck.openControls(player);
                return;
            }
            // Casting to long before Math.abs keeps Integer.MIN_VALUE from staying negative and
            // slipping past the range check.
            // Only launch from the matching open control menu at a target inside the world limits
            if (player.f_36096_ instanceof Sx2190ControlMenu menu
                    && menu.entityId() == packet.entityId
                    && menu.m_6875_(player)
                    && Math.abs((long) packet.target.m_123341_()) <= 29_999_984L
                    && Math.abs((long) packet.target.m_123343_()) <= 29_999_984L
                    && packet.target.m_123342_() >= player.m_9236_().m_141937_()
                    && packet.target.m_123342_() < player.m_9236_().m_151558_()
                    && player.m_9236_().m_6857_().m_61937_(packet.target)) {
                truck.requestLaunch(player, packet.target);
            }
        });
        // The packet is marked handled at once, while the queued work runs later on the main
        // thread.
        context.setPacketHandled(true);
    }
}
