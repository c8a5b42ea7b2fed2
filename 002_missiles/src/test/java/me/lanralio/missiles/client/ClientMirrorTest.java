package me.lanralio.missiles.client;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import me.lanralio.missiles.MissilesMod;
import me.lanralio.missiles.client.particle.TruckExhaustParticle;
import me.lanralio.missiles.entity.Sx2190Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ClientMirrorTest {
    @Test
    void theClientsCopyOfADrivenTruckBlowsExhaustAndRaisesDustFromTheDirtItCrosses() {
        Launcher host = Launcher.boot();
        for (int x = 4; x <= 17; x++) for (int z = -4; z <= 24; z++) host.level.m_46597_(new BlockPos(x, Launcher.FLOOR, z), Blocks.f_50493_.m_49966_());
        host.player.m_21008_(MAIN_HAND, new ItemStack(MissilesMod.SX2190_ITEM.get()));
        host.player.useItemOn(MAIN_HAND, new BlockPos(10, Launcher.FLOOR, 0), Direction.UP);
        host.tick();
        Sx2190Entity truck = (Sx2190Entity) host.level.entities().stream().filter(Sx2190Entity.class::isInstance).findFirst().get();
        host.player.interactOn(truck, MAIN_HAND);
        host.client.f_91074_.f_108618_.f_108567_ = 1;
        host.tick(30);

        Entity copy = host.client.f_91073_.m_6815_(truck.m_19879_());
        assertTrue(copy instanceof Sx2190Entity && copy != truck && copy.m_9236_() == host.client.f_91073_);
        assertSame(copy, host.client.f_91074_.m_20202_(), "the driver sits in the client's truck");
        assertTrue(truck.m_20189_() > 3 && copy.m_20238_(truck.m_20182_()) < 1, "it follows the server's: " + copy);
        assertTrue(host.client.f_91061_.created.stream().anyMatch(TruckExhaustParticle.class::isInstance));
        assertTrue(host.client.f_91073_.particles.stream().anyMatch(p -> p.type() instanceof DustParticleOptions));

        truck.m_146870_();
        host.tick();
        assertNull(host.client.f_91073_.m_6815_(truck.m_19879_()));
        assertNull(host.client.f_91074_.m_20202_());
    }
}
