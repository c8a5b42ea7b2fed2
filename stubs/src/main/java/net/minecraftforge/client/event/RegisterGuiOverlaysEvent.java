// Stand-in for Forge 47, the mod loader host: RegisterGuiOverlaysEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
}
