// Stand-in for Minecraft 1.20.1, the host: Component, only what the mod uses.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
  /** The text a player reads: translations resolved, arguments filled in, siblings appended. */
  String getString();
  List<Component> m_7360_(); // getSiblings
  MutableComponent m_6881_(); // copy

  static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); } // literal
  static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); } // translatable
  static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); } // translatable
  static MutableComponent m_237119_() { return m_237113_(""); } // empty
}
