/*
 * Shared helpers for launcher ammo labels. One decides whether the player's current block hit is
 * on a launcher controller or on a part block entity linked to it. The other draws a centred,
 * camera-facing line of text above the block.
 */
package me.lanralio.missiles.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public final class LauncherAmmoDisplay {
  private LauncherAmmoDisplay() {}

  public static boolean isHovered(final Level level, final BlockPos controller) {
    // Any hit result that is not a block hit yields false.
    if (Minecraft.m_91087_().f_91077_ instanceof BlockHitResult hit) {
      final BlockPos hitPos = hit.m_82425_();
      if (hitPos.equals(controller)) {
        return true;
      }
      // Covers multi-block launchers: hovering any part whose controllerPos matches counts as
      // hovering the controller itself.
      return level.m_7702_(hitPos) instanceof DefenseLauncherPartBlockEntity part
          && part.controllerPos().equals(controller);
    }
    return false;
  }

  public static void render(
      final Font font,
      final String text,
      final float height,
      final PoseStack poseStack,
      final MultiBufferSource buffers) {
    poseStack.m_85836_();
    poseStack.m_85837_(0.5, height, 0.5);
    poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
    // Shrinks font pixels to 0.025 blocks and flips x and y; x = -width/2 below then centres the
    // text over the block.
    poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
    final float x = -font.m_92895_(text) / 2.0F;
    font.m_271703_(
        text,
        x,
        0.0F,
        -1,
        false,
        poseStack.m_85850_().m_252922_(),
        buffers,
        Font.DisplayMode.NORMAL,
        Integer.MIN_VALUE,
        15728880);
    poseStack.m_85849_();
  }
}
