// Stand-in for Minecraft 1.20.1, the host: SoundSource, only what the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
  MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

}
