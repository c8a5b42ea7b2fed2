/*
 * Lets a player pick one launcher tube, see whether it holds a missile, and type a target X, Y and
 * Z for it. Picking a tube fills the three fields from that tube's programmed target, or from the
 * launcher's own position if it has none. Pressing the program button parses the fields, sends a
 * SaveLauncherTargetPacket for the chosen tube and moves on to the next tube. selectedSlot is set
 * by the tube buttons and by programming, and it is read each frame to draw the highlight bar and
 * the status line.
 */
package me.lanralio.missiles.client.screen;

import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.menu.OffensiveLauncherMenu;
import me.lanralio.missiles.network.ModNetwork;
import me.lanralio.missiles.network.SaveLauncherTargetPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class OffensiveLauncherScreen extends AbstractContainerScreen<OffensiveLauncherMenu> {
    private EditBox xField;
    private EditBox yField;
    private EditBox zField;
    private int selectedSlot;

    public OffensiveLauncherScreen(OffensiveLauncherMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel covers 286 by 202 pixels from the corner at f_97735_, f_97736_, and m_7286_
        // uses these sizes for the right and bottom edges of the background.
        this.f_97726_ = 286;
        this.f_97727_ = 202;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (int slot = 0; slot < OffensiveLauncherBlockEntity.SLOT_COUNT; slot++) {
            // The lambda needs an effectively final copy, because the loop keeps changing slot.
            int current = slot;
            // Buttons are 28 pixels wide on a 32-pixel pitch and are labelled from 1, so tube 0
            // shows "1" at x offset 15 and tube 1 shows "2" at 47.
            this.m_142416_(Button.m_253074_(Component.m_237113_(Integer.toString(slot + 1)),
                    button -> selectSlot(current))
                    .m_252987_(this.f_97735_ + 15 + slot * 32, this.f_97736_ + 34, 28, 20)
                    .m_253136_());
        }

        this.xField = coordinateField(this.f_97735_ + 99, this.f_97736_ + 78);
        this.yField = coordinateField(this.f_97735_ + 99, this.f_97736_ + 108);
        this.zField = coordinateField(this.f_97735_ + 99, this.f_97736_ + 138);
        this.m_142416_(xField);
        this.m_142416_(yField);
        this.m_142416_(zField);
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.missiles.program"), button -> programTarget())
                .m_252987_(this.f_97735_ + 83, this.f_97736_ + 169, 120, 20)
                .m_253136_());
        // This must run after the three fields exist, because selectSlot writes into all of them;
        // it makes the screen start on the first tube.
        selectSlot(0);
    }

    private EditBox coordinateField(int x, int y) {
        EditBox field = new EditBox(this.f_96547_, x, y, 120, 20, Component.m_237119_());
        field.m_94199_(11);
        // The filter accepts only an optional leading minus followed by digits, so "-" or an empty
        // field can still be entered. Those, and numbers outside the int range such as
        // 99999999999, make parseInt throw later, which turns the fields red.
        field.m_94153_(text -> text.matches("-?\\d*"));
        return field;
    }

    private void selectSlot(int slot) {
        this.selectedSlot = slot;
        // Unprogrammed tubes show the launcher's own coordinates, so selecting a tube never leaves
        // the fields blank.
        int fallbackX = this.f_97732_.position().m_123341_();
        int fallbackY = this.f_97732_.position().m_123342_();
        int fallbackZ = this.f_97732_.position().m_123343_();
        this.xField.m_94144_(Integer.toString(this.f_97732_.programmed(slot) ? this.f_97732_.targetX(slot) : fallbackX));
        this.yField.m_94144_(Integer.toString(this.f_97732_.programmed(slot) ? this.f_97732_.targetY(slot) : fallbackY));
        this.zField.m_94144_(Integer.toString(this.f_97732_.programmed(slot) ? this.f_97732_.targetZ(slot) : fallbackZ));
        // Fresh values clear the red of an earlier failed parse.
        this.xField.m_94202_(0xE0E0E0);
        this.yField.m_94202_(0xE0E0E0);
        this.zField.m_94202_(0xE0E0E0);
    }

    private void programTarget() {
        try {
            // All three fields are parsed before anything is sent, so one bad field sends nothing
            // and the current tube stays selected.
            int x = Integer.parseInt(this.xField.m_94155_());
            int y = Integer.parseInt(this.yField.m_94155_());
            int z = Integer.parseInt(this.zField.m_94155_());
            ModNetwork.sendLauncherTarget(new SaveLauncherTargetPacket(
                    this.f_97732_.position(), selectedSlot, x, y, z));
            // Moves to the next tube, wrapping from the last one back to 0, and reloads the fields
            // from f_97732_ for that tube.
            selectSlot((selectedSlot + 1) % OffensiveLauncherBlockEntity.SLOT_COUNT);
        } catch (NumberFormatException ignored) {
            this.xField.m_94202_(0xFFFF5555);
            this.yField.m_94202_(0xFFFF5555);
            this.zField.m_94202_(0xFFFF5555);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_,
                this.f_97736_ + this.f_97727_, -267249891);
        graphics.m_280509_(this.f_97735_ + 1, this.f_97736_ + 1, this.f_97735_ + this.f_97726_ - 1,
                this.f_97736_ + 3, -4903385);
        // The bar reaches one pixel past each side of the selected button and sits just below it.
        // For tube 2 the button covers x 79 to 107 and the bar covers 78 to 108, at y 56 to 58,
        // under a button that ends at 54.
        graphics.m_280509_(this.f_97735_ + 14 + selectedSlot * 32, this.f_97736_ + 56,
                this.f_97735_ + 44 + selectedSlot * 32, this.f_97736_ + 58, -1945015);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_97726_ / 2, 14, -855310);
        // A loaded tube names its missile through the translation key "item.missiles." plus the
        // variant's m_7912_() value, while an empty tube shows a fixed message.
        String status = this.f_97732_.loaded(selectedSlot)
                ? Component.m_237110_("screen.missiles.tube_loaded",
                Component.m_237115_("item.missiles." + this.f_97732_.variant(selectedSlot).m_7912_())).getString()
                : Component.m_237115_("screen.missiles.tube_empty").getString();
        graphics.m_280653_(this.f_96547_, Component.m_237113_(status), this.f_97726_ / 2, 61, -5258544);
        // Each label sits 6 pixels below the top offset of its field (84 against 78, 114 against
        // 108, 144 against 138) and 60 pixels left of the fields' x offset of 99.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.missiles.target_x"), 39, 84, -4602674, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.missiles.target_y"), 39, 114, -4602674, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.missiles.target_z"), 39, 144, -4602674, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs first so that whatever super draws lands over it, and m_280072_ runs last
        // so its output is drawn on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
