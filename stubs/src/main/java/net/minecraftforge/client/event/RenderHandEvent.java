// Stand-in for Forge 47, the mod loader host: RenderHandEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RenderHandEvent extends net.minecraftforge.eventbus.api.Event {
}
