// Stand-in for Forge 47, the mod loader host: RegisterKeyMappingsEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
}
