/*
 * A full-screen world map opened from a command console, with the map's own interface hidden and
 * replaced by console panels: a header, a paged node list on the left, a legend along the bottom,
 * and its own buttons. Clicking a list row stores that node in CommandClient.selected, which the
 * map overlay uses to highlight it. Closing hands back to the console screen. Range rings are
 * turned on whenever a map screen is constructed.
 */
package me.lanralio.missiles.client.command;

import me.lanralio.missiles.command.SystemNode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

public final class CommandMapScreen extends GuiMap {
  /**
   * This is the screen that the SYSTEMS button and closing both return to.
   */
  private final Screen console;
  /**
   * This is the zero-based list page. Render clamps it to the last page that holds a node, so
   * pressing '>' past the end is undone on the next frame.
   */
  private int page;

  public CommandMapScreen(final Screen console, final WorldMapSession session) {
    super(console, console, session.getMapProcessor(), Minecraft.m_91087_().f_91074_);
    this.console = console;
    CommandClient.coverage = true;
  }

  @Override
  public void m_7856_() {
    super.m_7856_();
    // Replace the world map's own buttons with the console controls.
    m_169413_();
    m_142416_(
        new CommandButton(f_96543_ - 198, 10, 94, 24, Component.m_237113_("SYSTEMS"), pressed
            -> f_96541_.m_91152_(console)));
    // CommandClient.coverage is static, so the choice carries over to later map screens until a
    // new screen's constructor turns it back on. The label is reset in place so it matches the
    // flag.
    m_142416_(new CommandButton(f_96543_ - 98, 10, 88, 24,
        Component.m_237113_(CommandClient.coverage ? "RANGES ON" : "RANGES OFF"), pressed -> {
          CommandClient.coverage = !CommandClient.coverage;
          pressed.m_93666_(
              Component.m_237113_(CommandClient.coverage ? "RANGES ON" : "RANGES OFF"));
        }));
    m_142416_(new CommandButton(12, f_96544_ - 55, 28, 20, Component.m_237113_("<"),
        pressed -> page = Math.max(0, page - 1)));
    // The '>' button sits 40 pixels left of the panel's right edge: x 144 when the panel is 184
    // wide, and 104 when it is 144 wide.
    m_142416_(new CommandButton((f_96543_ >= 500 ? 184 : 144) - 40, f_96544_ - 55, 28, 20,
        Component.m_237113_(">"), pressed -> page++));
    // The '+' and '-' buttons call the parent's m_6050_ at the screen centre with +1.0 or -1.0,
    // bypassing this class's own overrides.
    m_142416_(new CommandButton(f_96543_ - 38, 54, 28, 24, Component.m_237113_("+"),
        pressed -> super.m_6050_(f_96543_ / 2.0, f_96544_ / 2.0, 1.0)));
    m_142416_(new CommandButton(f_96543_ - 38, 82, 28, 24, Component.m_237113_("-"),
        pressed -> super.m_6050_(f_96543_ / 2.0, f_96544_ / 2.0, -1.0)));
  }

  @Override
  public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY,
      final float partialTick) {
    // Draw the map without its own interface, then the console panels on top.
    final var hidden = hiddenUI;
    // hiddenUI is restored in finally, so an exception while drawing the map cannot leave the
    // map's interface hidden for later frames.
    hiddenUI = true;
    try {
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
    } finally {
      hiddenUI = hidden;
    }
    graphics.m_280168_().m_85836_();
    // The panels and buttons drawn below are translated 500 along z, so they sit in front of what
    // the map drew.
    graphics.m_280168_().m_252880_(0, 0, 500);
    graphics.m_280509_(0, 0, f_96543_, 44, 0xF2081720);
    graphics.m_280509_(0, 43, f_96543_, 44, 0xFF2F626B);
    graphics.m_280056_(f_96541_.f_91062_, f_96543_ >= 380 ? "NETWORK MAP" : "MAP", 14, 12,
        0xFFE1F6F2, false);
    if (f_96543_ >= 380) {
      graphics.m_280056_(f_96541_.f_91062_, "RADAR / LINKED ASSETS", 14, 27, 0xFF739DA8, false);
    }
    final var panelWidth = f_96543_ >= 500 ? 184 : 144;
    graphics.m_280509_(0, 44, panelWidth, f_96544_ - 30, 0xEE081720);
    graphics.m_280509_(panelWidth - 1, 44, panelWidth, f_96544_ - 30, 0xFF21434D);
    final var hostiles = CommandClient.nodes().stream()
        .filter(node -> node.kind() == SystemNode.Kind.THREAT).count();
    final var contacts = CommandClient.nodes().stream().filter(node -> node.kind().contact())
        .count();
    graphics.m_280056_(f_96541_.f_91062_, "CONTACTS  " + contacts, 12, 57, 0xFFABD3D8, false);
    graphics.m_280056_(f_96541_.f_91062_, "HOSTILE   " + hostiles, 12, 73,
        hostiles > 0 ? 0xFFFF706C : 0xFF708F9A, false);
    final var nodes = CommandClient.nodes();
    // Rows are 38 pixels apart, and at least one row is shown; a height of 400 gives (400 - 171) /
    // 38 = 6 rows.
    final var rows = Math.max(1, (f_96544_ - 171) / 38);
    // For example, 13 nodes in 6-row pages give pages 0..2, so a page of 5 is pulled back to 2.
    page = Math.min(page, Math.max(0, (nodes.size() - 1) / rows));
    for (var row = 0; row < rows && page * rows + row < nodes.size(); row++) {
      final var node = nodes.get(page * rows + row);
      final var y = 101 + row * 38;
      final var color = node.kind() == SystemNode.Kind.THREAT ? 0xFFFF706C
          : node.kind() == SystemNode.Kind.FRIENDLY_MISSILE ? 0xFF7DC1FF
              : !node.online() ? 0xFF6F8993
                  : node.enabled() && CommandClient.enabled() ? 0xFF58DBBF : 0xFFE6B85C;
      final var selected = node.id().equals(CommandClient.selected);
      graphics.m_280509_(8, y - 5, panelWidth - 9, y + 29, selected ? 0xFF14333C : 0xFF0B2029);
      graphics.m_280509_(8, y - 5, 10, y + 29, color);
      final var label = node.kind().contact() ? CommandMapOverlay.contactName(node)
          : node.kind().label();
      graphics.m_280056_(f_96541_.f_91062_,
          f_96541_.f_91062_.m_92834_(label, panelWidth - 31), 16, y, color, false);
      final var status =
          node.kind().contact() ? "ALT " + node.blockPos().m_123342_()
              : node.online() ? node.status() : "OFFLINE";
      graphics.m_280056_(f_96541_.f_91062_, status, 16, y + 14, 0xFF819FAA, false);
    }
    graphics.m_280509_(0, f_96544_ - 30, f_96543_, f_96544_, 0xF2081720);
    graphics.m_280509_(0, f_96544_ - 30, f_96543_, f_96544_ - 29, 0xFF21434D);
    final var statusLabels =
        f_96543_ >= 440 ? new String[] {"ACTIVE", "STANDBY", "OFFLINE", "HOSTILE", "FRIENDLY"}
            : new String[] {"ON", "IDLE", "OFF", "HOSTILE", "ALLY"};
    // dots and statusLabels are indexed together, and each array holds five entries in matching
    // order.
    final int[] dots = {0xFF58DBBF, 0xFFE6B85C, 0xFF6F8993, 0xFFFF706C, 0xFF7DC1FF};
    var x = 12;
    for (var i = 0; i < statusLabels.length; i++) {
      graphics.m_280509_(x, f_96544_ - 18, x + 5, f_96544_ - 13, dots[i]);
      graphics.m_280056_(f_96541_.f_91062_, statusLabels[i], x + 10, f_96544_ - 20, dots[i],
          false);
      // Each legend entry advances by its text width plus 25 pixels, so the shorter labels on
      // narrow screens pack closer together.
      x += f_96541_.f_91062_.m_92895_(statusLabels[i]) + 25;
    }
    // The buttons are drawn inside the z translation, so they appear above the panels.
    for (final var widget : f_169369_) {
      widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    graphics.m_280168_().m_85849_();
  }

  @Override
  public boolean m_6375_(final double x, final double y, final int button) {
    if (button == 0) {
      // Buttons see a left click before the list and the panels do.
      for (final var child : m_6702_()) {
        if (child.m_6375_(x, y, button)) {
          return true;
        }
      }
      final var panelWidth = f_96543_ >= 500 ? 184 : 144;
      // The clickable list starts 5 pixels above the first row's text (101 - 5 = 96) and stops 60
      // pixels above the bottom edge.
      if (x < panelWidth && y >= 96 && y < f_96544_ - 60) {
        final var rows = Math.max(1, (f_96544_ - 171) / 38);
        // Row index uses the same 38-pixel spacing as render; clicks past the drawn rows or the
        // list's end select nothing but are still consumed.
        final var row = (int) ((y - 96) / 38);
        // For example, y = 180 on page 1 with 6 rows gives row (180 - 96) / 38 = 2 and index 8.
        final var index = page * rows + row;
        if (row < rows && index < CommandClient.nodes().size()) {
          CommandClient.selected = CommandClient.nodes().get(index).id();
        }
        return true;
      }
      // Clicks on the panels never reach the map.
      if (x < panelWidth || y < 44 || y > f_96544_ - 30) {
        return true;
      }
    }
    // Right clicks are consumed here and never reach the map, while other buttons, and left clicks
    // on the open map area, go to the world map's handler.
    return button == 1 || super.m_6375_(x, y, button);
  }

  @Override
  public void m_7379_() {
    // Closing switches back to the console screen given at construction, instead of leaving the
    // command menu.
    f_96541_.m_91152_(console);
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
