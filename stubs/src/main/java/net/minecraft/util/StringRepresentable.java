// Stand-in for Minecraft 1.20.1, the host: StringRepresentable, only what the mod uses.
package net.minecraft.util;

public interface StringRepresentable {
  String m_7912_(); // getSerializedName
}
