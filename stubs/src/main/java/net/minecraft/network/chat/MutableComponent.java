// Stand-in for Minecraft 1.20.1, the host: MutableComponent (literal or translatable text), only what the mod uses.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
  /**
   * Translations come only from the mod's own en_us.json, while Minecraft resolves keys through
   * the language loaded from all resource packs for the chosen language.
   */
  private static Map<String, String> lang;
  private final String text, key;
  private final Object[] args;
  private final List<Component> siblings = new ArrayList<>();
  private final List<ChatFormatting> style = new ArrayList<>();

  MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

  /** The mod's English texts, read once from assets/missiles/lang/en_us.json on the classpath. */
  public static synchronized Map<String, String> lang() {
    if (lang == null) {
      lang = new HashMap<>();
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      if (loader == null) loader = MutableComponent.class.getClassLoader();
      try (InputStream in = loader.getResourceAsStream("assets/missiles/lang/en_us.json")) {
        if (in != null) {
          Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
              new TypeToken<Map<String, String>>() {}.getType());
          if (read != null) lang.putAll(read);
        }
      } catch (Exception e) {
        System.err.println("[stand-in] could not read en_us.json: " + e);
      }
    }
    return lang;
  }

  public List<ChatFormatting> style() { return style; }

  public MutableComponent m_130940_(ChatFormatting f) { style.add(f); return this; } // withStyle

  @Override public List<Component> m_7360_() { return siblings; }
  @Override public MutableComponent m_6881_() {
    MutableComponent c = new MutableComponent(text, key, args);
    c.siblings.addAll(siblings); c.style.addAll(style);
    return c;
  }

  private String own() {
    if (key == null) return text;
    String pattern = lang().getOrDefault(key, key);
    if (args.length == 0) return pattern;
    Object[] shown = new Object[args.length];
    for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
    try {
      // Any Java format specifier works here, and %d is retried as %s, while Minecraft's
      // translatable text accepts only %s, %n$s and %% and shows the raw pattern otherwise.
      return String.format(Locale.ROOT, pattern, shown);
    } catch (IllegalFormatException e) {
      Object[] strings = new Object[shown.length];
      for (int i = 0; i < shown.length; i++) strings[i] = String.valueOf(shown[i]);
      try { return String.format(Locale.ROOT, pattern.replaceAll("%(\\d+\\$)?d", "%$1s"), strings); }
      catch (IllegalFormatException again) { return pattern; }
    }
  }

  @Override public String getString() {
    StringBuilder b = new StringBuilder(own());
    for (Component c : siblings) b.append(c.getString());
    return b.toString();
  }
  @Override public boolean equals(Object o) {
    return o instanceof MutableComponent m && java.util.Objects.equals(m.text, text) && java.util.Objects.equals(m.key, key)
        && java.util.Arrays.deepEquals(m.args, args) && m.siblings.equals(siblings) && m.style.equals(style);
  }
  @Override public int hashCode() { return java.util.Objects.hash(text, key, siblings); }
  @Override public String toString() { return getString(); }
}
