/*
 * Client-to-server message that saves one slot's target coordinates on an offensive launcher. The
 * client fills the record and sends it through ModNetwork.sendLauncherTarget. On the server,
 * handle checks it against the sender's open OffensiveLauncherMenu and then writes the target into
 * the block entity at launcherPos.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.menu.OffensiveLauncherMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SaveLauncherTargetPacket(
    BlockPos launcherPos,
    int slot,
    int targetX,
    int targetY,
    int targetZ
) {
    public static void encode(
        SaveLauncherTargetPacket packet,
        FriendlyByteBuf buffer
    ) {
        // Field order here must match decode exactly: the position, one slot byte, then X, Y and Z
        // as ints.
        buffer.m_130064_(packet.launcherPos);

        // Only the low 8 bits of slot are sent, and decode reads them unsigned, so values arrive
        // as 0 to 255; a slot of -1 arrives as 255 and a slot of 300 arrives as 44.
        buffer.writeByte(packet.slot);
        buffer.writeInt(packet.targetX);
        buffer.writeInt(packet.targetY);
        buffer.writeInt(packet.targetZ);
    }

    public static SaveLauncherTargetPacket decode(FriendlyByteBuf buffer) {
        return new SaveLauncherTargetPacket(
            buffer.m_130135_(),

            buffer.readUnsignedByte(),

            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt()
        );
    }

    public static void handle(
        SaveLauncherTargetPacket packet,
        Supplier<NetworkEvent.Context> contextSupplier
    ) {
        final NetworkEvent.Context context = contextSupplier.get();

        // The checks and the write are queued for the server thread, while setPacketHandled below
        // runs right away, before the queued work.
        context.enqueueWork(() -> {
            final ServerPlayer player = context.getSender();

            // The sender must have a launcher menu open. The checks that follow widen X and Z to
            // long before Math.abs, because abs of Integer.MIN_VALUE stays negative as an int and
            // would pass the bound.
            if (
                player == null ||
                !(
                    player.f_36096_ instanceof
                        OffensiveLauncherMenu menu
                )
            )
                return;

            // Reject packets for another launcher, bad slots, distant players or out-of-world targets
            if (
                !menu.position().equals(packet.launcherPos) ||
                packet.slot < 0 ||
                packet.slot >= OffensiveLauncherBlockEntity.SLOT_COUNT ||
                player.m_20275_(
                    packet.launcherPos.m_123341_() + 0.5d,
                    packet.launcherPos.m_123342_() + 0.5d,
                    packet.launcherPos.m_123343_() + 0.5d
                ) > 100d ||
                Math.abs((long) packet.targetX) > 29_999_984L ||
                Math.abs((long) packet.targetZ) > 29_999_984L ||
                packet.targetY < player.m_9236_().m_141937_() - 64 ||
                packet.targetY > player.m_9236_().m_151558_() + 256
            )
                return;

            // The target goes to the block entity currently at launcherPos in the sender's level,
            // not to the menu's own reference, and nothing is written if that block is gone.
            if (
                player.m_9236_().m_7702_(packet.launcherPos) instanceof
                    OffensiveLauncherBlockEntity launcher
            )
                launcher.setTarget(
                    packet.slot,
                    packet.targetX,
                    packet.targetY,
                    packet.targetZ
                );
        });

        context.setPacketHandled(true);
    }
}
