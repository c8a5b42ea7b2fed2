// Stand-in for Forge 47, the mod loader host: NetworkEvent, only what the mod uses.
package net.minecraftforge.network;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Context {}
}
