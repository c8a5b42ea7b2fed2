// Stand-in for Minecraft 1.20.1, the host: ParticleEngine, only what the mod uses.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

/**
 * Makes client particles through the providers registered per particle type and ticks the live
 * ones. The provider registry is static so the host's RegisterParticleProvidersEvent fills it before
 * a client exists.
 */
public class ParticleEngine {
  @FunctionalInterface
  public interface SpriteParticleRegistration<T extends ParticleOptions> {
    ParticleProvider<T> m_107419_(SpriteSet sprites);
  }

  public static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();

  /** Registers a sprite-set provider; the sprites are read from assets/ns/particles/path.json when named. */
  public static <T extends ParticleOptions> void register(ParticleType<T> type, ResourceLocation name, SpriteParticleRegistration<T> registration) {
    PROVIDERS.put(type, registration.m_107419_(new Sprites(name)));
  }

  public ClientLevel level;
  /** Live particles, and every particle ever made here in order. */
  public final List<Particle> particles = new ArrayList<>();
  public final List<Particle> created = new ArrayList<>();

  @SuppressWarnings("unchecked")
  public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
    // The mod's particle types are their own options; other options have no provider here.
    ParticleProvider<ParticleOptions> provider = options instanceof ParticleType<?> type
        ? (ParticleProvider<ParticleOptions>) PROVIDERS.get(type) : null;
    if (provider == null || level == null) return null;
    Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
    if (particle != null) {
      // Live particles have no cap here; the game keeps at most 16384 per render type and drops
      // the oldest.
      particles.add(particle);
      created.add(particle);
    }
    return particle;
  }

  public void m_107388_() {
    for (Particle particle : new ArrayList<>(particles)) particle.m_5989_();
    particles.removeIf(particle -> !particle.m_107276_());
  }

  /** The sprites of one particle type, named by the textures its particle definition lists. */
  static final class Sprites implements SpriteSet {
    final List<TextureAtlasSprite> sprites = new ArrayList<>();

    Sprites(ResourceLocation name) {
      if (name != null) {
        String[] parts = name.toString().split(":", 2);
        String path = "assets/" + parts[0] + "/particles/" + parts[1] + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
          if (in != null) {
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("textures")) {
              sprites.add(new TextureAtlasSprite(ResourceLocation.m_135820_(texture.getAsString())));
            }
          }
        } catch (Exception e) {
          throw new IllegalStateException("Bad particle definition " + path, e);
        }
      }
      if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(name));
    }

    @Override
    public TextureAtlasSprite m_5819_(int age, int lifetime) {
      // With 4 sprites, age 10 of 20 picks index 2 (10*4/20); the game picks 10*3/20 = 1.
      return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * sprites.size() / lifetime));
    }
  }
}
