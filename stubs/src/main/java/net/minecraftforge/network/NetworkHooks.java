// Stand-in for Forge 47, the mod loader host: NetworkHooks, only what the mod uses.
package net.minecraftforge.network;

import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHooks {
  /** No wire: both sides see the same world, so no spawn packet is built. */
  public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
    // Callers get null here, unlike Forge, which builds a real spawn packet.
    return null;
  }

  public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
    openScreen(player, provider, buf -> buf.m_130064_(pos));
  }

  /** Opens the server menu, then the client copy built from the written data, and its screen. */
  public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
    OptionalInt id = player.m_5893_(provider);
    if (id.isEmpty()) return;
    FriendlyByteBuf data = new FriendlyByteBuf();
    extraData.accept(data);
    LocalPlayer local = Minecraft.m_91087_().f_91074_;
    // Only the local player gets a client menu; Forge sends other players an open packet.
    if (player != SimpleChannel.player || local == null) return;
    openOnClient(player.f_36096_.m_6772_(), id.getAsInt(), local, data, provider.m_5446_());
  }

  private static <M extends AbstractContainerMenu> void openOnClient(MenuType<M> type, int id, LocalPlayer local,
      FriendlyByteBuf data, Component title) {
    MenuScreens.open(type, type.create(id, local.m_150109_(), data), local.m_150109_(), title);
  }
}
