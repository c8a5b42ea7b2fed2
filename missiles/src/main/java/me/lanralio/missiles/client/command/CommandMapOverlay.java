/*
 * Draws the command network's nodes as markers on the full world map through the map's element
 * renderer API. For each pass, Provider walks CommandClient.nodes() from begin to end. Reader
 * places each node at CommandClient.mapPosition and sizes its culling boxes from the node's range,
 * and renderElement draws range rings, the marker, a selection halo and a label. Nothing is shown
 * unless a command menu is open, and markers take no interaction.
 */
package me.lanralio.missiles.client.command;

import java.util.Collections;
import java.util.Iterator;

import me.lanralio.missiles.client.DashboardArt;
import me.lanralio.missiles.client.Sx2190Dashboard;
import me.lanralio.missiles.command.SystemNode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

import xaero.map.element.render.ElementReader;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;
import xaero.map.element.render.ElementRenderProvider;
import xaero.map.element.render.ElementRenderer;
import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public final class CommandMapOverlay
    extends ElementRenderer<SystemNode, CommandMapOverlay.Context, CommandMapOverlay> {
  /**
   * Holds iteration state for a single render pass; outside a pass it holds an empty iterator.
   */
  public static final class Context {
    Iterator<SystemNode> iterator = Collections.emptyIterator();
  }

  public CommandMapOverlay() {
    super(new Context(), new Provider(), new Reader());
  }

  @Override
  public int getOrder() {
    return 50;
  }

  @Override
  public boolean shouldBeDimScaled() {
    return false;
  }

  @Override
  public boolean shouldRender(final ElementRenderLocation location, final boolean ignored) {
    // Both conditions are checked on every pass, so closing the command menu hides the markers at
    // once, and any render location other than the full world map draws nothing.
    return CommandClient.active() && location == ElementRenderLocation.WORLD_MAP;
  }

  @Override
  public void preRender(final ElementRenderInfo info, final MultiBufferSource.BufferSource buffer,
      final MultiTextureRenderTypeRendererProvider provider, final boolean ignored) {}

  @Override
  public void postRender(final ElementRenderInfo info, final MultiBufferSource.BufferSource buffer,
      final MultiTextureRenderTypeRendererProvider provider, final boolean fullscreenMap) {}

  @Override
  public void renderElementShadow(final SystemNode node, final boolean hovered,
      final float optionalScale, final double x, final double y, final ElementRenderInfo info,
      final GuiGraphics graphics, final MultiBufferSource.BufferSource buffer,
      final MultiTextureRenderTypeRendererProvider provider) {}

  @Override
  public boolean renderElement(final SystemNode node, final boolean hovered, final double depth,
      final float optionalScale, final double x, final double y, final ElementRenderInfo info,
      final GuiGraphics graphics, final MultiBufferSource.BufferSource buffer,
      final MultiTextureRenderTypeRendererProvider provider) {
    // Nodes from another dimension return false without drawing anything.
    if (!node.dimension().equals(info.mapDimension.m_135782_())) {
      return false;
    }
    final var threat = node.kind() == SystemNode.Kind.THREAT;
    final var contact = node.kind().contact();
    final var active = node.enabled() && CommandClient.enabled();
    // Color priority runs threat, then any other contact, then offline, then active (node and
    // network both enabled), and otherwise standby.
    final var color = threat ? 0xFFFF575A : contact ? 0xFF7DC1FF
        : !node.online() ? 0xFF88939D : active ? 0xFF24F2E3 : 0xFFE5AE52;
    final Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
    // Undo the map zoom so markers keep a constant on-screen size.
    final var scale = 1.0f / Math.max(0.0001f, (float) Math.hypot(matrix.m00(), matrix.m01()));
    // The push comes before the translation so that the pop at the end restores the map's own
    // transform for the next node.
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_85837_(x, y, depth + 0.5);
    final var canvas = Sx2190Dashboard.canvas(graphics);
    if (CommandClient.coverage && node.range() > 0 && !contact) {
      final var radius = (float) (node.range() * info.scale);
      // The segment count follows the ring's on-screen size and is kept within 48..192. For
      // example, a radius of 100 at a scale of 0.5 is 200 screen units, and times 0.6 gives 120
      // segments.
      final var segments = Math.min(192, Math.max(48, (int) (radius / scale * 0.6)));
      for (var i = 0; i < segments; i++) {
        // Inactive systems get a dashed range ring.
        if (active || (i & 1) != 1) {
          final var startAngle = Math.PI * 2 * i / segments;
          final var endAngle = Math.PI * 2 * (i + 1) / segments;
          // A width of scale * 2 keeps the line thickness constant on screen, and the node's RGB
          // is kept with its alpha byte replaced by 0xD0.
          DashboardArt.line(canvas, (float) Math.cos(startAngle) * radius, (float) Math.sin(startAngle) * radius,
              (float) Math.cos(endAngle) * radius, (float) Math.sin(endAngle) * radius, scale * 2,
              (color & 0x00FFFFFF) | 0xD0000000);
        }
      }
    }
    // Contacts get a small circle; other systems get a diamond whose four points lie size units
    // from the centre.
    final var size = contact ? 5 * scale : 6 * scale;
    if (contact) {
      DashboardArt.circle(canvas, 0, 0, scale * 3.5f, color);
    } else {
      canvas.polygon(new float[] {0, -size, size, 0, 0, size, -size, 0}, color);
    }
    if (node.id().equals(CommandClient.selected)) {
      // The selection halo's radius is 1.55 times the marker size, for example 9.3 scale units
      // around a system's diamond.
      DashboardArt.circle(canvas, 0, 0, size * 1.55f, 0x55FFFFFF);
    }
    final var label = contact ? contactName(node) : node.kind().label();
    // System labels appear once the map scale exceeds 0.08, or at any zoom for the selected node.
    // Contacts never get a label on the map.
    if (!contact && (info.scale > 0.08 || node.id().equals(CommandClient.selected))) {
      canvas.text(label, 0, -size - 11 * scale, color, scale, true);
    }
    graphics.m_280262_();
    // This pop matches the push made before the translation.
    graphics.m_280168_().m_85849_();
    return true;
  }

  /**
   * Maps a contact's status string to a short display name. Any status not listed here is shown as
   * INTERCEPTOR. The command map screen's list also uses this.
   */
  public static String contactName(final SystemNode node) {
    return switch (node.status()) {
      case "c705_missile" -> "C-705";
      case "c802_missile" -> "C-802";
      case "p800_yakhont" -> "P-800";
      case "sx2190_nuclear_missile" -> "NUCLEAR";
      case "exocet_mm40_b3" -> "EXOCET";
      case "tetral_mistral" -> "MISTRAL";
      default -> "INTERCEPTOR";
    };
  }

  private static final class Provider extends ElementRenderProvider<SystemNode, Context> {
    @Override
    public void begin(final ElementRenderLocation location, final Context context) {
      // Each pass takes a fresh iterator over the current snapshot's node list, so a snapshot
      // replaced between passes takes effect on the next pass.
      context.iterator = CommandClient.nodes().iterator();
    }

    @Override
    public boolean hasNext(final ElementRenderLocation location, final Context context) {
      return context.iterator.hasNext();
    }

    @Override
    public SystemNode getNext(final ElementRenderLocation location, final Context context) {
      return context.iterator.next();
    }

    @Override
    public void end(final ElementRenderLocation location, final Context context) {
      // Dropping the iterator after the pass releases the node list it was walking.
      context.iterator = Collections.emptyIterator();
    }
  }

  private static final class Reader
      extends ElementReader<SystemNode, Context, CommandMapOverlay> {
    @Override
    public boolean isHidden(final SystemNode node, final Context context) {
      // Every node is hidden together whenever no command menu is open.
      return !CommandClient.active();
    }

    @Override
    public double getRenderX(final SystemNode node, final Context context,
        final float partialTick) {
      // X and Z both come from mapPosition, so contacts slide between snapshots instead of
      // jumping.
      return CommandClient.mapPosition(node, partialTick).f_82479_;
    }

    @Override
    public double getRenderZ(final SystemNode node, final Context context,
        final float partialTick) {
      return CommandClient.mapPosition(node, partialTick).f_82481_;
    }

    @Override
    public boolean isInteractable(final ElementRenderLocation location, final SystemNode node) {
      // Markers accept no interaction; the boxes below describe a fixed 12-by-12 square centred on
      // the node.
      return false;
    }

    @Override
    public int getInteractionBoxLeft(final SystemNode node, final Context context,
        final float scale) {
      return -6;
    }

    @Override
    public int getInteractionBoxRight(final SystemNode node, final Context context,
        final float scale) {
      return 6;
    }

    @Override
    public int getInteractionBoxTop(final SystemNode node, final Context context,
        final float scale) {
      return -6;
    }

    @Override
    public int getInteractionBoxBottom(final SystemNode node, final Context context,
        final float scale) {
      return 6;
    }

    @Override
    public int getRenderBoxLeft(final SystemNode node, final Context context,
        final float scale) {
      // The box reaches the node's range, rounded up, plus 12 on each side; a range of 40.2 gives
      // -53..53. Top and bottom reuse these values, so the box is square.
      return -(int) Math.ceil(node.range()) - 12;
    }

    @Override
    public int getRenderBoxRight(final SystemNode node, final Context context,
        final float scale) {
      return (int) Math.ceil(node.range()) + 12;
    }

    @Override
    public int getRenderBoxTop(final SystemNode node, final Context context, final float scale) {
      return getRenderBoxLeft(node, context, scale);
    }

    @Override
    public int getRenderBoxBottom(final SystemNode node, final Context context,
        final float scale) {
      return getRenderBoxRight(node, context, scale);
    }

    @Override
    public int getLeftSideLength(final SystemNode node, final Minecraft minecraft) {
      return minecraft.f_91062_.m_92895_(node.kind().label());
    }

    @Override
    public boolean shouldScaleBoxWithOptionalScale() {
      return true;
    }

    @Override
    public String getMenuName(final SystemNode node) {
      return node.kind().label();
    }

    @Override
    public String getFilterName(final SystemNode node) {
      return "Total Warfare";
    }

    @Override
    public int getMenuTextFillLeftPadding(final SystemNode node) {
      return 12;
    }

    @Override
    public int getRightClickTitleBackgroundColor(final SystemNode node) {
      return 0xFF06151B;
    }

    @Override
    public boolean isOnScreen(final SystemNode node, final double centerX, final double centerZ,
        final int screenWidth, final int screenHeight, final double scale,
        final double optionalScale, final double scaleMultiplier, final Context context,
        final float partialTick) {
      // This uses the last reported position rather than mapPosition. For example, worldX 200,
      // multiplier 1, centreX 100, scale 2 and width 400 give (200 - 100) * 2 + 200 = 400.
      final var x =
          (node.position().f_82479_ / scaleMultiplier - centerX) * scale + screenWidth * 0.5;
      final var z =
          (node.position().f_82481_ / scaleMultiplier - centerZ) * scale + screenHeight * 0.5;
      // The range ring counts towards visibility only while ranges are shown.
      final var coverage =
          CommandClient.coverage ? node.range() / scaleMultiplier * scale : 0.0;
      // The margin adds the ring's on-screen radius, 100 units scaled by optionalScale, and 12
      // more. A node is kept while its margin square overlaps the screen, even if its centre is
      // off screen.
      final var box = coverage + 100.0 * optionalScale + 12.0;
      return x + box >= 0.0 && x - box <= screenWidth && z + box >= 0.0
          && z - box <= screenHeight;
    }
  }
}
