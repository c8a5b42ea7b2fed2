// Stand-in for Minecraft 1.20.1, the host: Minecraft, only what the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client: its level and player, font, options, window, open screen, particles, sounds and
 * camera. The host starts it with {@link #start} and calls {@link #tick()} once per client tick.
 */
public class Minecraft {
  private static Minecraft instance;

  public ClientLevel f_91073_;
  public LocalPlayer f_91074_;
  public Screen f_91080_;
  public HitResult f_91077_;
  public final Font f_91062_ = new Font();
  public final Options f_91066_ = new Options();
  public final ParticleEngine f_91061_ = new ParticleEngine();
  public final GameRenderer f_91063_ = new GameRenderer();
  public boolean paused;
  private final Window window = new Window(640, 360);
  private final SoundManager soundManager = new SoundManager();
  private final RenderBuffers renderBuffers = new RenderBuffers();
  private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_());
  private final TextureAtlas blockAtlas = new TextureAtlas();

  public static Minecraft m_91087_() {
    if (instance == null) instance = new Minecraft();
    return instance;
  }

  /**
   * Starts a fresh single-player client on the server's level: a client level kept in step with it and
   * a local player mirroring the server's player.
   */
  public static Minecraft start(Level serverLevel, Player serverPlayer) {
    instance = new Minecraft();
    instance.f_91073_ = new ClientLevel(instance, serverLevel);
    instance.f_91074_ = new LocalPlayer(instance.f_91073_, serverPlayer);
    instance.f_91073_.m_7967_(instance.f_91074_);
    instance.f_91061_.level = instance.f_91073_;
    instance.moveCamera();
    return instance;
  }

  public boolean m_91104_() { return paused; }

  public SoundManager m_91106_() { return soundManager; }

  public RenderBuffers m_91269_() { return renderBuffers; }

  public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

  public Window m_91268_() { return window; }

  /**
   * The atlas name is ignored and the block atlas always answers; the game looks the atlas up by
   * name.
   */
  public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return blockAtlas; }

  /** Shows a screen (null closes it); a single-player game pauses under a pause screen. */
  public void m_91152_(Screen screen) {
    f_91080_ = screen;
    if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    paused = screen != null && screen.m_7043_();
  }

  /** What the crosshair points at: the first block within 5 blocks of the eyes. */
  private void pick() {
    // Picks blocks only, always 5 blocks out; the game also picks entities and reaches only 4.5
    // outside creative.
    Vec3 eye = f_91074_.m_20299_(1.0F);
    f_91077_ = f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(f_91074_.m_20154_().m_82490_(5.0)),
        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
  }

  private void moveCamera() {
    f_91063_.m_109153_().set(f_91074_.m_20299_(1.0F), f_91074_.m_146908_(), f_91074_.m_146909_());
  }

  /**
   * One client tick: the player and camera follow the server's player, the crosshair target is picked,
   * the block entities run their client tickers and the entities tick, then the screen, particles and sounds tick.
   */
  public void tick() {
    if (f_91074_ != null) {
      f_91074_.sync();
      moveCamera();
      pick();
    }
    if (f_91073_ != null && !paused) {
      f_91073_.tickBlockEntities();
      f_91073_.tickEntities();
    }
    if (f_91080_ != null) f_91080_.m_86600_();
    if (!paused) f_91061_.m_107388_();
    soundManager.tick();
  }
}
