package me.lanralio.missiles.defense;

import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.defense.DefenseLauncherTest.*;
import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.MissileVariant;
import me.lanralio.missiles.block.Mk4bGeometry;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.network.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class Mk4bTest {
  @Test
  void mk4bInterceptsAHostileMissileWithin480() {
    Launcher host = Launcher.boot();
    use(host, MK4B_ITEM, POS.m_7495_());
    // The placed structure must report exactly as many parts as Mk4bGeometry.offsets() lists, so
    // editing the geometry also changes what this expects.
    assertEquals(Mk4bGeometry.offsets().size(), parts(host, POS));
    Mk4bBlockEntity mk4b = (Mk4bBlockEntity) host.level.m_7702_(POS);
    use(host, DEFENSE_MISSILE_ITEM, POS);
    // A newly placed Mk4b already refuses another interceptor, so it starts fully loaded.
    assertEquals("The launcher is full", host.player.lastMessage());

    GuidedMissileEntity threat = missile(host, 400, 0, BEYOND, null);
    assertTrue(until(host, 80, () -> interceptors(host) > 0) < 80);
    assertEquals(1, delivered(WeaponDebrisPacket.class));
    assertTrue(host.level.entities().stream().anyMatch(e -> e instanceof GuidedMissileEntity m && m.missileVariant() == MissileVariant.MK4B_INTERCEPTOR));
    // After one launch the count is 12, and the reload at 34 reports 13/13, so a full load is 13
    // and each launch spends one.
    assertEquals(12, mk4b.ammunition());
    use(host, DEFENSE_MISSILE_ITEM, POS);
    assertEquals("Interceptor loaded (13/13)", host.player.lastMessage());
    until(host, 600, () -> !threat.m_6084_());
    assertEquals(1, delivered(AirburstVisualPacket.class));
  }

  @Test
  void mk4bIgnoresFarThreatsAndHoldsForRedstone() {
    Launcher host = Launcher.boot();
    use(host, MK4B_ITEM, POS.m_7495_());
    // This missile is 530 blocks out along x, past the 480 named in the first test, so no
    // interceptor may leave within 40 ticks.
    GuidedMissileEntity far = missile(host, 530, 0, new BlockPos(600, 64, 0), null);
    host.tick(40);
    assertEquals(0, interceptors(host));
    far.m_146870_();
    // Takes the first geometry offset with y equal to zero, a ground-level part, and sets the
    // block that other tests use for redstone next to it; even a threat at 200 must then get no
    // interceptor.
    BlockPos ground = POS.m_121955_(Mk4bGeometry.offsets().stream().filter(o -> o.m_123342_() == 0).findFirst().get());
    host.level.m_46597_(ground.m_7495_(), Blocks.f_50330_.m_49966_());
    missile(host, 200, 0, POS, null);
    host.tick(60);
    assertEquals(0, interceptors(host));
  }
}
