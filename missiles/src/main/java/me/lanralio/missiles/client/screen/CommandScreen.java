/*
 * Builds a two-column command panel that lists linked systems from CommandClient and sends player
 * commands to the server as CommandActionPacket messages. The left column pages through the
 * non-contact nodes, with a fixed number of row buttons reused across pages. The right column
 * shows the selected node and, for launchers, X/Y/Z target fields plus arm and launch buttons.
 * Selection lives in the shared static CommandClient.selected, so it survives rebuilding the
 * screen. update() recomputes every label, visibility and enabled flag from current client state;
 * m_181908_ calls it, and so does the end of m_7856_, so controls never wait long for fresh data.
 */
package me.lanralio.missiles.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.lanralio.missiles.client.command.CommandButton;
import me.lanralio.missiles.client.command.CommandClient;
import me.lanralio.missiles.client.command.CommandMapScreen;
import me.lanralio.missiles.command.SystemNode;
import me.lanralio.missiles.menu.CommandMenu;
import me.lanralio.missiles.network.CommandActionPacket;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import xaero.map.WorldMapSession;

public final class CommandScreen extends AbstractContainerScreen<CommandMenu> {
    /**
     * Row buttons in top-to-bottom order. Row i shows system page * rowCount + i, so the same
     * buttons are relabelled when the page changes.
     */
    private final List<Button> rows = new ArrayList<>();
    private EditBox x;
    private EditBox y;
    private EditBox z;
    private Button power;
    private Button arm;
    private Button launch;
    private Button master;
    private Button previous;
    private Button next;
    /**
     * Zero-based page into systems(). update() pulls it back when the list shrinks, so it never
     * points past the last page.
     */
    private int page;
    private int rowCount;
    /**
     * X offset of the column divider from the panel's left edge. The rows, paging buttons and page
     * counter sit left of it; details and controls sit right of it.
     */
    private int split;
    /**
     * Arming is client-side only. A launch needs it and clears it, and so does picking another
     * row, so every launch needs a fresh arm press.
     */
    private boolean armed;
    /**
     * True when the panel is too short for three stacked coordinate fields, so they share one row.
     */
    private boolean compact;

    public CommandScreen(
            final CommandMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_7856_() {
        // Panel size is capped so it fits inside the game window.
        this.f_97726_ = Math.min(480, this.f_96543_ - 16);
        this.f_97727_ = Math.min(284, this.f_96544_ - 16);
        // The sizes are set before the super call; every control below is placed from f_97735_ and
        // f_97736_, which are read only after it.
        super.m_7856_();
        // The method can run more than once, so old row buttons are dropped first; otherwise rows
        // would grow and the page arithmetic would address stale buttons.
        this.rows.clear();
        // The left column gets half the panel less 8, but at least 146. A 480-wide panel gives
        // 232, and a 250-wide panel still gives 146.
        this.split = Math.max(146, this.f_97726_ / 2 - 8);
        // Rows fill the height left after about 92 pixels of header and footer, at 27 pixels each,
        // with a minimum of 2. Height 284 gives (284-92)/27 = 7 rows, and height 200 gives 4.
        this.rowCount = Math.max(2, (this.f_97727_ - 92) / 27);
        this.addControl(
                Button.m_253074_(
                                Component.m_237113_("RADAR MAP"),
                                button -> {
                                    final WorldMapSession session = WorldMapSession.getCurrentSession();
                                    // With no current map session the click does nothing, and the
                                    // map screen gets this screen as its parent.
                                    if (session != null) this.f_96541_.m_91152_(new CommandMapScreen(this, session));
                                })
                        .m_252987_(this.f_97735_ + this.f_97726_ - 116, this.f_97736_ + 9, 106, 20)
                        .m_253136_());
        // The master button sends the opposite of the current network state, so each press asks
        // for a toggle. The node id and position are placeholders that this action does not use.
        this.master =
                this.addControl(
                        Button.m_253074_(
                                        Component.m_237113_("NETWORK ON"),
                                        button ->
                                                this.send(
                                                        1,
                                                        new UUID(0L, 0L),
                                                        !CommandClient.enabled(),
                                                        BlockPos.f_121853_))
                                .m_252987_(this.f_97735_ + 12, this.f_97736_ + 33, 116, 20)
                                .m_253136_());
        for (int i = 0; i < this.rowCount; ++i) {
            final int index = i;
            this.rows.add(
                    this.addControl(
                            Button.m_253074_(
                                            Component.m_237119_(),
                                            button -> {
                                                final List<SystemNode> systems = this.systems();
                                                // Maps the fixed row back to a list position. With 7
                                                // rows, row 2 on page 1 is slot 9. Rows past the end
                                                // are hidden by update(), and the bounds check
                                                // covers a list that shrank since then.
                                                final int slot = this.page * this.rowCount + index;
                                                if (slot < systems.size()) {
                                                    CommandClient.selected = systems.get(slot).id();
                                                    // A new selection drops any arming meant for the
                                                    // previous system.
                                                    this.armed = false;
                                                }
                                            })
                                    .m_252987_(
                                            this.f_97735_ + 12, this.f_97736_ + 64 + i * 27, this.split - 20, 23)
                                    .m_253136_()));
        }
        this.previous =
                this.addControl(
                        Button.m_253074_(
                                        Component.m_237113_("<"), button -> this.page = Math.max(0, this.page - 1))
                                .m_252987_(
                                        this.f_97735_ + 12, this.f_97736_ + this.f_97727_ - 25, 26, 18)
                                .m_253136_());
        this.next =
                this.addControl(
                        Button.m_253074_(
                                        Component.m_237113_(">"),
                                        button -> {
                                            // Advances only when the next page would start inside
                                            // the list. With 7 rows and 14 systems, page 1 is the
                                            // last, because 2 * 7 = 14 is not less than 14.
                                            if ((this.page + 1) * this.rowCount < this.systems().size())
                                                ++this.page;
                                        })
                                .m_252987_(
                                        this.f_97735_ + this.split - 36, this.f_97736_ + this.f_97727_ - 25, 26, 18)
                                .m_253136_());
        final int right = this.f_97735_ + this.split + 12;
        // The right column spans from the divider to 16 pixels short of the panel's right edge. At
        // width 480 and split 232, that is 220 pixels.
        final int fieldWidth = this.f_97726_ - this.split - 28;
        this.power =
                this.addControl(
                        Button.m_253074_(
                                        Component.m_237113_("STANDBY"),
                                        button -> {
                                            final SystemNode n = this.selected();
                                            // Power toggling sends the inverse of the node's own
                                            // enabled flag, and nothing is sent when no system
                                            // exists.
                                            if (n != null)
                                                this.send(0, n.id(), !n.enabled(), BlockPos.f_121853_);
                                        })
                                .m_252987_(right, this.f_97736_ + 85, fieldWidth, 20)
                                .m_253136_());
        // On short panels the coordinate fields sit side by side on one row.
        this.compact = this.f_97727_ < 258;
        // Compact layout moves the single coordinate row up with short panels. Height 200 gives
        // top + 126 instead of the fixed top + 130 used when stacked.
        final int coordinateTop = this.f_97736_ + Math.min(130, this.f_97727_ - 74);
        // Each compact field takes a third of the column and gives 3 pixels back as a gap. With
        // fieldWidth 220, each is 73 wide and the boxes are 70.
        final int partWidth = fieldWidth / 3;
        this.x =
                this.field(
                        right,
                        this.compact ? coordinateTop : this.f_97736_ + 130,
                        this.compact ? partWidth - 3 : fieldWidth,
                        "X");
        this.y =
                this.field(
                        this.compact ? right + partWidth : right,
                        this.compact ? coordinateTop : this.f_97736_ + 156,
                        this.compact ? partWidth - 3 : fieldWidth,
                        "Y");
        this.z =
                this.field(
                        this.compact ? right + partWidth * 2 : right,
                        this.compact ? coordinateTop : this.f_97736_ + 182,
                        this.compact ? partWidth - 3 : fieldWidth,
                        "Z");
        this.arm =
                this.addControl(
                        Button.m_253074_(
                                        Component.m_237113_("ARM LAUNCH"), button -> this.armed = !this.armed)
                                .m_252987_(
                                        right, this.f_97736_ + this.f_97727_ - 51, fieldWidth, 20)
                                .m_253136_());
        this.launch =
                this.addControl(
                        Button.m_253074_(
                                        Component.m_237113_("LAUNCH"),
                                        button -> {
                                            final SystemNode n = this.selected();
                                            final BlockPos target = this.target();
                                            // All three guards are rechecked at click time,
                                            // because update() may have run before the fields or
                                            // selection changed. An empty or lone "-" field makes
                                            // target() null.
                                            if (n != null && target != null && this.armed) {
                                                this.send(2, n.id(), true, target);
                                                this.armed = false;
                                            }
                                        })
                                .m_252987_(right, this.f_97736_ + this.f_97727_ - 27, fieldWidth, 20)
                                .m_253136_());
        // Sets labels, visibility and enabled states once, so the first frame does not show the
        // placeholder text.
        this.update();
    }

    private Button addControl(final Button button) {
        // Every control is wrapped before it is added.
        return this.m_142416_(CommandButton.wrap(button));
    }

    private EditBox field(
            final int left, final int top, final int fieldWidth, final String axis) {
        // The box starts 14 pixels right of the given left edge, which leaves room for the axis
        // letter drawn in m_280003_.
        final EditBox field =
                new EditBox(
                        this.f_96547_,
                        left + 14,
                        top,
                        fieldWidth - 14,
                        18,
                        Component.m_237113_(axis));
        field.m_94199_(9);
        // An optional minus and at most 8 digits, so any accepted text fits in an int. It still
        // allows "" and "-", which target() turns into null.
        field.m_94153_(text -> text.matches("-?\\d{0,8}"));
        // Y defaults to 64 and X and Z default to 0.
        field.m_94144_(axis.equals("Y") ? "64" : "0");
        field.m_94202_(0xFF9AF1E7);
        return this.m_142416_(field);
    }

    private List<SystemNode> systems() {
        // Contact nodes are left out of the list and only counted as tracks in m_280003_. Every
        // paging and selection index refers to this filtered list.
        return CommandClient.nodes().stream().filter(n -> !n.kind().contact()).toList();
    }

    /**
     * If the stored selection is missing from the list, this falls back to the first system and
     * writes its id back to CommandClient.selected, so even drawing can change the shared
     * selection. It returns null only when the list is empty.
     */
    private SystemNode selected() {
        final List<SystemNode> nodes = this.systems();
        for (final SystemNode n : nodes) if (n.id().equals(CommandClient.selected)) return n;
        if (nodes.isEmpty()) return null;
        CommandClient.selected = nodes.get(0).id();
        return nodes.get(0);
    }

    /**
     * Any field that fails to parse yields null, which disables launching instead of throwing.
     */
    private BlockPos target() {
        try {
            return new BlockPos(
                    Integer.parseInt(this.x.m_94155_()),
                    Integer.parseInt(this.y.m_94155_()),
                    Integer.parseInt(this.z.m_94155_()));
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    private void send(
            final int action,
            final UUID node,
            final boolean enabled,
            final BlockPos target) {
        // Every packet carries the menu's f_38840_ together with the action number, the node id,
        // the flag and the target position.
        ModNetwork.sendCommandAction(
                new CommandActionPacket(this.f_97732_.f_38840_, action, node, enabled, target));
    }

    private void update() {
        final List<SystemNode> systems = this.systems();
        // Clamps the page to the last page that holds a system. With 15 systems and 7 rows, the
        // last page is 14/7 = 2. With none, (0-1)/7 is 0 in Java integer division, so the page
        // becomes 0.
        this.page = Math.min(this.page, Math.max(0, (systems.size() - 1) / this.rowCount));
        for (int i = 0; i < this.rows.size(); ++i) {
            final int index = this.page * this.rowCount + i;
            final Button b = this.rows.get(i);
            // Rows past the end of the list are hidden instead of disabled, so they neither draw
            // nor take clicks.
            b.f_93624_ = index < systems.size();
            if (b.f_93624_) {
                final SystemNode n = systems.get(index);
                // A node reads ON only when it is online, enabled and the network is enabled.
                // Online but otherwise inactive reads STBY.
                final String state =
                        !n.online() ? "OFF" : n.enabled() && CommandClient.enabled() ? "ON" : "STBY";
                String label = n.kind().label();
                // Drops characters from the end of the kind label until label plus state fits 10
                // pixels inside the button, keeping at least 3 characters, so the state text stays
                // visible.
                while (this.f_96547_.m_92895_(label + "  " + state) > b.m_5711_() - 10
                        && label.length() > 3)
                    label = label.substring(0, label.length() - 1);
                b.m_93666_(Component.m_237113_(label + "  " + state));
            }
        }
        this.master.m_93666_(
                Component.m_237113_(
                        CommandClient.enabled() ? "NETWORK ON" : "NETWORK STANDBY"));
        // The master toggle works only while a network is present.
        this.master.f_93623_ = CommandClient.network() != null;
        final SystemNode n = this.selected();
        // Power cannot be toggled for a CONSOLE node.
        this.power.f_93623_ = n != null && n.kind() != SystemNode.Kind.CONSOLE;
        this.power.m_93666_(
                Component.m_237113_(n != null && n.enabled() ? "SET STANDBY" : "ENABLE SYSTEM"));
        // Coordinate fields, arm and launch are shown only for launcher kinds. With no selection,
        // all five are hidden.
        final boolean weapon = n != null && n.kind().launcher();
        this.x.f_93624_ = weapon;
        this.y.f_93624_ = weapon;
        this.z.f_93624_ = weapon;
        this.arm.f_93624_ = weapon;
        this.launch.f_93624_ = weapon;
        // Arming needs the launcher online, enabled, the network enabled and ammunition above
        // zero. n is non-null here because weapon already checked it.
        this.arm.f_93623_ =
                weapon
                        && n.online()
                                && n.enabled()
                                && CommandClient.enabled()
                                && n.ammunition() > 0;
        this.arm.m_93666_(Component.m_237113_(this.armed ? "ARMED" : "ARM LAUNCH"));
        // Launch is clickable only when arming is possible, armed is set and all three coordinates
        // parse.
        this.launch.f_93623_ = this.arm.f_93623_ && this.armed && this.target() != null;
        this.previous.f_93623_ = this.page > 0;
        this.next.f_93623_ = (this.page + 1) * this.rowCount < systems.size();
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        this.x.m_94120_();
        this.y.m_94120_();
        this.z.m_94120_();
        // Runs after the base class and the field updates, so the next frame shows current network
        // data.
        this.update();
    }

    @Override
    protected void m_7286_(
            final GuiGraphics g, final float partial, final int mouseX, final int mouseY) {
        // Panel background, top accent line and the divider between the two columns.
        g.m_280509_(
                this.f_97735_,
                this.f_97736_,
                this.f_97735_ + this.f_97726_,
                this.f_97736_ + this.f_97727_,
                0xF5081720);
        g.m_280509_(
                this.f_97735_,
                this.f_97736_,
                this.f_97735_ + this.f_97726_,
                this.f_97736_ + 2,
                0xFF4BD2BE);
        // One-pixel divider at split, running from 60 pixels below the top to 10 pixels above the
        // bottom.
        g.m_280509_(
                this.f_97735_ + this.split,
                this.f_97736_ + 60,
                this.f_97735_ + this.split + 1,
                this.f_97736_ + this.f_97727_ - 10,
                0xFF23434C);
    }

    @Override
    protected void m_280003_(final GuiGraphics g, final int mouseX, final int mouseY) {
        // Text here is placed relative to the panel's top-left corner. That is why widget
        // positions below subtract f_97735_ and f_97736_.
        g.m_280056_(
                this.f_96547_,
                this.f_97732_.mobile() ? "RADAR NETWORK" : "ISD COMMAND",
                12,
                13,
                0xFF9AF1E7,
                false);
        // Counts contact nodes, which systems() leaves out. Any count above zero is drawn in red.
        final long threats =
                CommandClient.nodes().stream().filter(node -> node.kind().contact()).count();
        g.m_280056_(
                this.f_96547_,
                "TRACKS " + threats,
                this.split + 12,
                39,
                threats > 0 ? 0xFFFF6868 : 0xFF8AAEBB,
                false);
        final SystemNode n = this.selected();
        final int right = this.split + 12;
        if (n == null) {
            g.m_280056_(
                    this.f_96547_, "NO LINKED SYSTEMS", right, 65, 0xFF8AAEBB, false);
            // With no systems the page counter is skipped as well.
            return;
        }
        g.m_280056_(this.f_96547_, n.kind().label(), right, 65, 0xFFE1F4F5, false);
        // The status line is drawn only on panels at least 220 tall, since short panels move the
        // compact coordinate row up into that space.
        if (this.f_97727_ >= 220)
            g.m_280056_(
                    this.f_96547_, n.status(), right, 112, n.online() ? 0xFF72D3B5 : 0xFF8C98A5, false);
        if (n.kind().launcher()) {
            // Each axis letter is drawn 12 pixels left of its box, inside the 14-pixel gap that
            // field() leaves.
            g.m_280056_(
                    this.f_96547_,
                    "X",
                    this.x.m_252754_() - this.f_97735_ - 12,
                    this.x.m_252907_() - this.f_97736_ + 5,
                    0xFF8AAEBB,
                    false);
            g.m_280056_(
                    this.f_96547_,
                    "Y",
                    this.y.m_252754_() - this.f_97735_ - 12,
                    this.y.m_252907_() - this.f_97736_ + 5,
                    0xFF8AAEBB,
                    false);
            g.m_280056_(
                    this.f_96547_,
                    "Z",
                    this.z.m_252754_() - this.f_97735_ - 12,
                    this.z.m_252907_() - this.f_97736_ + 5,
                    0xFF8AAEBB,
                    false);
        } else {
            g.m_280056_(
                    this.f_96547_,
                    "COVERAGE " + Math.round(n.range()) + " m",
                    right,
                    136,
                    0xFF8AAEBB,
                    false);
            g.m_280056_(
                    this.f_96547_, "AMMO " + n.ammunition(), right, 153, 0xFF8AAEBB, false);
            g.m_280056_(
                    this.f_96547_,
                    "X " + n.blockPos().m_123341_() + "  Z " + n.blockPos().m_123343_(),
                    right,
                    Math.min(180, this.f_97727_ - 29),
                    0xFF8AAEBB,
                    false);
            g.m_280056_(
                    this.f_96547_,
                    "Y " + n.blockPos().m_123342_(),
                    right,
                    Math.min(195, this.f_97727_ - 15),
                    0xFF8AAEBB,
                    false);
        }
        // Total pages is the rounded-up division, with at least 1. 15 systems over 7 rows gives
        // (15+6)/7 = 3, so the last page reads "3 / 3".
        g.m_280137_(
                this.f_96547_,
                (this.page + 1)
                        + " / "
                        + Math.max(1, (this.systems().size() + this.rowCount - 1) / this.rowCount),
                this.split / 2,
                this.f_97727_ - 21,
                0xFF8AAEBB);
    }

    @Override
    public void m_88315_(
            final GuiGraphics g, final int mouseX, final int mouseY, final float partial) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
