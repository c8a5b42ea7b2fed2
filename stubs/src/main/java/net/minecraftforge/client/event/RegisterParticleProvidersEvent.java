// Stand-in for Forge 47, the mod loader host: RegisterParticleProvidersEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {
}
