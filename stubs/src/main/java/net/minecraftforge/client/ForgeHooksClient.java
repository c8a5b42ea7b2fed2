// Stand-in for Forge 47, the mod loader host: ForgeHooksClient, where the client posts its per-frame and input events.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public class ForgeHooksClient {
  /** Host: the field of view (degrees) a frame starts from. */
  public static final double BASE_FOV = 70.0;
  /** Host: draw the local player's model (third person) instead of the hand. */
  public static boolean thirdPerson;

  /** Host record of the last frame: camera angles and FOV after the listeners, what was drawn. */
  public static float yaw, pitch, roll;
  public static double fov;
  public static boolean handDrawn, playerDrawn;
  public static final List<ResourceLocation> DRAWN_OVERLAYS = new ArrayList<>();
  /** What the HUD drew in the last frame (strings, textures). */
  public static GuiGraphics hud;

  private static final ForgeGui GUI = new ForgeGui();
  private static final Map<Item, IClientItemExtensions> EXTENSIONS = new IdentityHashMap<>();

  /** The extensions an item gave through initializeClient, asked once per item. */
  public static IClientItemExtensions itemExtensions(Item item) {
    return EXTENSIONS.computeIfAbsent(item, i -> {
      IClientItemExtensions[] given = { IClientItemExtensions.DEFAULT };
      i.initializeClient(e -> given[0] = e);
      return given[0];
    });
  }

  /** A mouse click before the game handles it; true when a listener swallowed it. */
  public static boolean onMouseButton(int button, int action) {
    // Modifiers are always 0 here; Forge passes the modifier keys actually held.
    return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0));
  }

  /** Draws one frame: camera and FOV events, the world (GameRenderer), its stage events, player or hand, then the HUD. */
  public static void renderFrame(float partialTick) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91073_ == null) return;
    IEventBus bus = MinecraftForge.EVENT_BUS;
    Camera camera = mc.f_91063_.m_109153_();
    ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick,
        mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(), 0);
    bus.post(angles);
    yaw = angles.getYaw();
    pitch = angles.getPitch();
    roll = angles.getRoll();
    // The FOV always starts from 70 here; the game starts from the player's setting.
    ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(camera, partialTick, BASE_FOV);
    bus.post(fovEvent);
    fov = fovEvent.getFOV();

    mc.f_91063_.renderLevel(partialTick);
    PoseStack pose = new PoseStack();
    bus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, camera, partialTick));
    bus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, camera, partialTick));
    playerDrawn = thirdPerson && !bus.post(new RenderPlayerEvent.Pre(mc.f_91074_));
    handDrawn = !thirdPerson && !bus.post(new RenderHandEvent());

    DRAWN_OVERLAYS.clear();
    hud = null;
    if (mc.f_91066_.f_92062_) return; // the HUD is hidden (F1)
    GuiGraphics graphics = hud = new GuiGraphics();
    int width = mc.m_91268_().m_85445_(), height = mc.m_91268_().m_85446_();
    for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values())
      if (!bus.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, vanilla.type()))) DRAWN_OVERLAYS.add(vanilla.id());
    for (NamedGuiOverlay overlay : RegisterGuiOverlaysEvent.OVERLAYS) {
      if (bus.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay))) continue;
      overlay.overlay().render(GUI, graphics, partialTick, width, height);
      DRAWN_OVERLAYS.add(overlay.id());
    }
    bus.post(new RenderGuiEvent.Post(graphics, partialTick));
  }
}
