// Stand-in for Forge 47, the mod loader host: ExplosionEvent, only what the mod uses.
package net.minecraftforge.event.level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
  public static class Detonate extends ExplosionEvent {}
}
