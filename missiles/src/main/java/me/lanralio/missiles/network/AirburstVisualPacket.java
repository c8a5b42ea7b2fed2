/*
 * Carries an airburst's position, random seed and scale from server to client as a fixed 36-byte
 * body: three doubles, a long and a float. On receipt the work is queued onto the main thread and,
 * only on a physical client, the rebuilt packet goes to ClientAirburstEffects.start.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.client.ClientAirburstEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: where a missile burst in the air, the seed every client draws it with, and its scale.
 */
public record AirburstVisualPacket(double x, double y, double z, long seed, float scale) {
    /**
     * Write order must match the read order in decode. Changing one without the other shifts every
     * later field.
     */
    public static void encode(AirburstVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeLong(packet.seed);
        buffer.writeFloat(packet.scale);
    }

    public static AirburstVisualPacket decode(FriendlyByteBuf buffer) {
        return new AirburstVisualPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readLong(), buffer.readFloat());
    }

    public static void handle(AirburstVisualPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested supplier keeps ClientAirburstEffects from being loaded unless the side is
        // CLIENT. On a dedicated server the queued work does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientAirburstEffects.start(packet)));
        // Marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }
}
