/*
 * Shows a dashboard for the Sx2190 vehicle bound to the menu, with three target coordinate fields
 * and a custom-drawn launch switch. coordinates() parses and bounds-checks the fields against the
 * client level. ready() combines that result with the vehicle's load, deploy, elevation, speed and
 * ground state. m_181908_ copies ready() into the switch's enabled flag and hides the switch while
 * deploying. A click checks both again before sending a VehicleCommandPacket with the menu's
 * entity id and the target.
 */
package me.lanralio.missiles.client.screen;

import me.lanralio.missiles.client.DashboardArt;
import me.lanralio.missiles.client.Sx2190Dashboard;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.menu.Sx2190ControlMenu;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.network.VehicleCommandPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class Sx2190ControlScreen extends AbstractContainerScreen<Sx2190ControlMenu> {
    private EditBox x;
    private EditBox y;
    private EditBox z;
    private Button launch;

    public Sx2190ControlScreen(
            final Sx2190ControlMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 340;
        this.f_97727_ = 228;
    }

    @Override
    protected void m_7856_() {
        // Only the width adapts to the window, at most 340 and 12 short of the window width. The
        // height stays at the 228 set in the constructor.
        this.f_97726_ = Math.min(340, this.f_96543_ - 12);
        super.m_7856_();
        final BlockPos target =
                this.f_97732_.truck() == null ? BlockPos.f_121853_ : this.f_97732_.truck().target();
        this.x = this.field(0, target.m_123341_());
        this.y = this.field(1, target.m_123342_());
        this.z = this.field(2, target.m_123343_());
        this.launch =
                this.m_142416_(
                        new LaunchButton(
                                this.f_97735_ + 110,
                                this.f_97736_ + 185,
                                this.f_97726_ - 130,
                                28));
    }

    private EditBox field(final int axis, final int initial) {
        // Fields stack 29 pixels apart from top + 65 for X, Y and Z. They start 138 pixels in and
        // stop 32 pixels short of the right edge.
        final int left = this.f_97735_ + 138;
        final int width = this.f_97726_ - 170;
        final EditBox box =
                new EditBox(
                        this.f_96547_,
                        left,
                        this.f_97736_
                                + 65
                                + axis * 29,
                        width,
                        14,
                        Component.m_237113_("XYZ".substring(axis, axis + 1)));
        box.m_94182_(false);
        box.m_94202_(0xFFCCEAA0);
        box.m_94199_(9);
        // Allows an optional minus and any digits. The 9-character limit keeps most values in int
        // range, and parseInt rejects the empty field and a lone "-".
        box.m_94153_(value -> value.matches("-?\\d*"));
        box.m_94144_(Integer.toString(initial));
        return this.m_142416_(box);
    }

    private BlockPos coordinates() {
        try {
            final BlockPos target =
                    new BlockPos(
                            Integer.parseInt(this.x.m_94155_()),
                            Integer.parseInt(this.y.m_94155_()),
                            Integer.parseInt(this.z.m_94155_()));
            // Returns null when there is no client level, when X or Z is more than 29,999,984 from
            // zero, when Y is below m_141937_() or at or above m_151558_(), or when the position
            // fails the level border check. The values are widened to long so Math.abs cannot
            // overflow.
            if (this.f_96541_.f_91073_ == null
                    || Math.abs((long) target.m_123341_()) > 29_999_984L
                    || Math.abs((long) target.m_123343_()) > 29_999_984L
                    || target.m_123342_() < this.f_96541_.f_91073_.m_141937_()
                    || target.m_123342_() >= this.f_96541_.f_91073_.m_151558_()
                    || !this.f_96541_.f_91073_.m_6857_().m_61937_(target)) return null;
            return target;
        } catch (final NumberFormatException ignored) {
            return null;
        }
    }

    private boolean ready() {
        final Sx2190Entity truck = this.f_97732_.truck();
        final BlockPos target = this.coordinates();
        // Every condition must hold: loaded, not deploying, elevation exactly 0, speed within
        // ±0.015, m_20096_ true, m_20069_ false, and a valid target.
        return truck != null
                && truck.loaded()
                && !truck.deploying()
                && truck.elevation(1.0F) == 0.0F
                && Math.abs(truck.speed()) <= 0.015
                && truck.m_20096_()
                && !truck.m_20069_()
                && target != null
                && target.m_203193_(truck.m_20182_()) >= 64.0 * 64.0;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The switch is enabled from ready(), which is recomputed on every call, so it tracks
        // vehicle movement without any extra listeners.
        this.launch.f_93623_ = this.ready();
        this.launch.f_93624_ =
                this.f_97732_.truck() == null || !this.f_97732_.truck().deploying();
    }

    @Override
    protected void m_7286_(
            final GuiGraphics graphics,
            final float partialTick,
            final int mouseX,
            final int mouseY) {
        final Sx2190Entity truck = this.f_97732_.truck();
        // The pose is pushed and translated to the panel origin, so DashboardArt draws in
        // panel-local coordinates. The pop restores it for widgets drawn later.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_, this.f_97736_, 0.0F);
        DashboardArt.console(
                Sx2190Dashboard.canvas(graphics),
                this.f_97726_,
                truck == null ? 0.0F : truck.rpm(),
                truck == null ? 0.0F : truck.elevation(partialTick),
                truck == null ? 0 : truck.launchTicksRemaining(),
                truck != null && truck.loaded(),
                truck != null && Math.abs(truck.speed()) <= 0.015,
                truck != null && truck.m_20096_() && !truck.m_20069_(),
                this.ready());
        graphics.m_280262_();
        graphics.m_280168_().m_85849_();
    }

    // The default title and inventory labels are not drawn.
    @Override
    protected void m_280003_(
            final GuiGraphics graphics, final int mouseX, final int mouseY) {}

    @Override
    public void m_88315_(
            final GuiGraphics graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private final class LaunchButton extends Button {
        private LaunchButton(
                final int x, final int y, final int width, final int height) {
            super(
                    x,
                    y,
                    width,
                    height,
                    Component.m_237113_("LAUNCH"),
                    button -> {
                        // Both checks run again at click time, because the enabled flag may lag
                        // behind a change in the fields or the vehicle.
                        final BlockPos target = Sx2190ControlScreen.this.coordinates();
                        if (target != null && Sx2190ControlScreen.this.ready())
                            ModNetwork.sendVehicleCommand(
                                    new VehicleCommandPacket(
                                            Sx2190ControlScreen.this.f_97732_.entityId(), true, target));
                    },
                    f_252438_);
        }

        @Override
        public void m_87963_(
                final GuiGraphics graphics,
                final int mouseX,
                final int mouseY,
                final float partialTick) {
            // Draws the switch from its own bounds, its enabled flag and m_198029_(), so a
            // disabled switch is drawn differently from an enabled one.
            DashboardArt.launchSwitch(
                    Sx2190Dashboard.canvas(graphics),
                    this.m_252754_(),
                    this.m_252907_(),
                    this.m_5711_(),
                    this.m_93694_(),
                    this.f_93623_,
                    this.m_198029_());
            graphics.m_280262_();
        }
    }
}
