// Stand-in for Forge 47, the mod loader host: SimpleChannel, only what the mod uses.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** One process plays both sides: a message is encoded, decoded and handled at once. */
public class SimpleChannel {
  /** Host: the server player whose client runs in this process (single player), or null. */
  public static ServerPlayer player;
  /** Host: every message delivered, as the receiving side decoded it, in order. */
  public static final List<Object> DELIVERED = new ArrayList<>();
  /** Host record: every channel made. */
  public static final List<SimpleChannel> CHANNELS = new ArrayList<>();

  private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
      BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

  private final ResourceLocation name;
  private final Map<Class<?>, Message<?>> byType = new HashMap<>();
  private final Map<Integer, Message<?>> byId = new HashMap<>();

  public SimpleChannel(ResourceLocation name) {
    this.name = name;
    CHANNELS.add(this);
  }

  /** Host: how many messages are registered. */
  public int messages() { return byId.size(); }

  public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
      Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
      Optional<NetworkDirection> direction) {
    if (index < 0 || index > 255 || byId.containsKey(index) || byType.containsKey(type))
      throw new IllegalArgumentException("Bad or duplicate message " + index + " " + type + " on " + name);
    Message<M> message = new Message<>(index, encoder, decoder, handler, direction);
    byType.put(type, message);
    byId.put(index, message);
  }

  public <M> void sendToServer(M message) {
    if (player == null) throw new IllegalStateException("No server connection for " + name);
    deliver(message, NetworkDirection.PLAY_TO_SERVER, player);
  }

  /** Only the local player has a client; messages for other players have nowhere to go. */
  public <M> void send(PacketDistributor.PacketTarget target, M message) {
    // Targets other than the local player are skipped, where Forge sends to each.
    if (player != null && target.reaches().test(player)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
  }

  @SuppressWarnings("unchecked")
  private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
    Message<M> sent = (Message<M>) byType.get(message.getClass());
    if (sent == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
    if (sent.direction().isPresent() && sent.direction().get() != direction)
      throw new IllegalStateException(message.getClass().getSimpleName() + " is not allowed " + direction);
    FriendlyByteBuf buf = new FriendlyByteBuf();
    buf.writeByte(sent.id());
    sent.encoder().accept(message, buf);
    // Decoded and handled before the send call returns; Forge handles it later on the receiving
    // side.
    Message<Object> received = (Message<Object>) byId.get((int) buf.readUnsignedByte());
    Object decoded = received.decoder().apply(buf);
    if (buf.readableBytes() != 0)
      throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + decoded.getClass().getSimpleName());
    DELIVERED.add(decoded);
    NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
    received.handler().accept(decoded, () -> context);
  }
}
