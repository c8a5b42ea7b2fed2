/*
 * Server-to-client camera impulse carrying a source position, strength, duration, range and seed.
 * encode and decode must keep the same field order and matching read/write pairs, with duration
 * using the m_130130_/m_130242_ pair rather than a plain int. The handler queues work on the main
 * thread and calls ClientCameraEffects.impulse only on the client distribution, so a dedicated
 * server never touches that class.
 */
package me.lanralio.missiles.network;

import java.util.function.Supplier;

import me.lanralio.missiles.client.ClientCameraEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CameraImpulsePacket(Vec3 position,float strength,int duration,double range,long seed){
    public static void encode(CameraImpulsePacket packet,FriendlyByteBuf buffer){buffer.writeDouble(packet.position.f_82479_);buffer.writeDouble(packet.position.f_82480_);buffer.writeDouble(packet.position.f_82481_);buffer.writeFloat(packet.strength);buffer.m_130130_(packet.duration);buffer.writeDouble(packet.range);buffer.writeLong(packet.seed);}
    public static CameraImpulsePacket decode(FriendlyByteBuf buffer){return new CameraImpulsePacket(new Vec3(buffer.readDouble(),buffer.readDouble(),buffer.readDouble()),buffer.readFloat(),buffer.m_130242_(),buffer.readDouble(),buffer.readLong());}
    public static void handle(CameraImpulsePacket packet,Supplier<NetworkEvent.Context> supplier){NetworkEvent.Context context=supplier.get();context.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientCameraEffects.impulse(packet.position,packet.strength,packet.duration,packet.range,packet.seed)));context.setPacketHandled(true);}
}
