// Stand-in for Forge 47, the mod loader host: RegisterKeyMappingsEvent, only what the mod uses.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
  /** Host record: the key mappings the mod added to the controls. */
  public static final List<KeyMapping> KEYS = new ArrayList<>();

  public void register(KeyMapping key) { KEYS.add(key); }
}
