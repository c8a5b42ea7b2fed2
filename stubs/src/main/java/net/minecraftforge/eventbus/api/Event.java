// Stand-in for Forge 47, the mod loader host: Event, only what the mod uses.
package net.minecraftforge.eventbus.api;

public class Event {
}
