// Stand-in for Minecraft 1.20.1, the host: VertexConsumer, only what the mod uses.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
