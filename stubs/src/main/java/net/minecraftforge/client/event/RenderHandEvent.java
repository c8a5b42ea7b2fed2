// Stand-in for Forge 47, the mod loader host: RenderHandEvent, only what the mod uses.
package net.minecraftforge.client.event;

/** Posted before the first-person hand is drawn; cancelling hides it. */
public class RenderHandEvent extends net.minecraftforge.eventbus.api.Event {
}
