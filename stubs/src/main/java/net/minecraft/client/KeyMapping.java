// Stand-in for Minecraft 1.20.1, the host: KeyMapping, only what the mod uses.
package net.minecraft.client;

/** A named key binding: held state and a count of presses not yet consumed. */
public class KeyMapping {
  public final String name;
  public final int key;
  public final String category;
  private boolean down;
  private int clicks;

  public KeyMapping(String name, int key, String category) {
    this.name = name;
    this.key = key;
    this.category = category;
  }

  public boolean m_90857_() { return down; }

  public boolean m_90859_() {
    if (clicks == 0) return false;
    clicks--;
    return true;
  }


  /** The player presses the key: held, and one click to consume. */
  public void press() {
    down = true;
    clicks++;
  }

  @Override public String toString() { return name; }
}
