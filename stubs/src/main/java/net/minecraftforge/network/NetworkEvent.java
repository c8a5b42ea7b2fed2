// Stand-in for Forge 47, the mod loader host: NetworkEvent, only what the mod uses.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Context {
    private final NetworkDirection direction;
    private final ServerPlayer sender;
    private boolean packetHandled;

    public Context(NetworkDirection direction, ServerPlayer sender) {
      this.direction = direction;
      this.sender = sender;
    }

    public NetworkDirection getDirection() { return direction; }

    /** The player who sent a message to the server; null on the client. */
    public ServerPlayer getSender() { return sender; }

    /** Delivery already happens on the main thread, so the work runs now. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
      // Runs inline, where Forge queues it on the main thread.
      work.run();
      return CompletableFuture.completedFuture(null);
    }

    public void setPacketHandled(boolean handled) { packetHandled = handled; }
  }
}
