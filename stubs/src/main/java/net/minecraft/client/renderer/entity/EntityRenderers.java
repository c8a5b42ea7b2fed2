// Stand-in for Minecraft 1.20.1, the host: EntityRenderers, only what the mod uses.
package net.minecraft.client.renderer.entity;

public class EntityRenderers {
}
