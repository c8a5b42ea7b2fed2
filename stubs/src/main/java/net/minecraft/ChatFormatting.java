// Stand-in for Minecraft 1.20.1, the host: ChatFormatting, only what the mod uses.
package net.minecraft;

public enum ChatFormatting {
  ;
}
