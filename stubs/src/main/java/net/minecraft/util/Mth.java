// Stand-in for Minecraft 1.20.1, the host: Mth, only what the mod uses.
package net.minecraft.util;

public class Mth {
}
