// Stand-in for Minecraft 1.20.1, the host: RenderSystem, only what the mod uses.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
