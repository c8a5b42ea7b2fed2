// Stand-in for Forge 47, the mod loader host: ServerStoppedEvent, only what the mod uses.
package net.minecraftforge.event.server;

/** Posted after the integrated server has stopped. */
public class ServerStoppedEvent extends net.minecraftforge.eventbus.api.Event {
}
