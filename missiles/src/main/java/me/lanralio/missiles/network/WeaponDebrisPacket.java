/*
 * Sends one debris spawn from the server to the client: position, velocity, an int cap, yaw, pitch
 * and a controller block position. handle queues ClientWeaponDebris.cap on the main thread through
 * DistExecutor with Dist.CLIENT, so that call runs only on the client side and the client class is
 * only reached there.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.client.ClientWeaponDebris;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record WeaponDebrisPacket(Vec3 position, Vec3 velocity, int cap, float yaw, float pitch,
                                 BlockPos controller) {
    public static void encode(WeaponDebrisPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.position.f_82479_);
        buffer.writeDouble(packet.position.f_82480_);
        buffer.writeDouble(packet.position.f_82481_);
        // Velocity is narrowed to float on the wire while position keeps double precision. decode
        // reads the three floats back in the same order and widens them into a Vec3.
        buffer.writeFloat((float) packet.velocity.f_82479_);
        buffer.writeFloat((float) packet.velocity.f_82480_);
        buffer.writeFloat((float) packet.velocity.f_82481_);
        // cap is written with m_130130_ and read back with m_130242_ in the same slot, so the two
        // calls must stay paired.
        buffer.m_130130_(packet.cap);
        buffer.writeFloat(packet.yaw);
        buffer.writeFloat(packet.pitch);
        buffer.m_130064_(packet.controller);
    }

    public static WeaponDebrisPacket decode(FriendlyByteBuf buffer) {
        return new WeaponDebrisPacket(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()), buffer.m_130242_(), buffer.readFloat(),
                buffer.readFloat(), buffer.m_130135_());
    }

    public static void handle(WeaponDebrisPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientWeaponDebris.cap(packet)));
        context.setPacketHandled(true);
    }
}
