// Stand-in for Minecraft 1.20.1, the host: SoundManager, only what the mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** No audio: records every sound played, keeps the playing ones and ticks the tickable ones. */
public class SoundManager {
  public final List<SoundInstance> played = new ArrayList<>();
  public final List<SoundInstance> playing = new ArrayList<>();

  public void m_120367_(SoundInstance sound) {
    played.add(sound);
    // A tickable sound that stopped before it started is not kept; others play until stopped.
    if (!(sound instanceof TickableSoundInstance tickable && tickable.m_7801_())) playing.add(sound);
  }

  public void m_120399_(SoundInstance sound) { playing.remove(sound); }

  /** One client tick: tickable sounds update themselves; stopped or one-shot sounds end. */
  public void tick() {
    for (SoundInstance sound : new ArrayList<>(playing)) {
      if (sound instanceof TickableSoundInstance tickable) {
        if (!tickable.m_7801_()) tickable.m_7788_();
        if (tickable.m_7801_()) playing.remove(sound);
      } else if (!sound.looping()) {
        playing.remove(sound);
      }
    }
  }
}
