// Stand-in for Forge 47, the mod loader host: SubscribeEvent, only what the mod uses.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
