/*
 * Checks the custom item renderers: every modelled item draws its own glTF model in each display
 * context, and the SX2190 item's scene shows whether its truck is loaded. draw calls the renderer
 * that Forge's client extensions give for the item, then requires exactly one recorded draw. The
 * loaded-state test builds an empty truck through the entity test's launch helper and picks it up
 * as an item.
 */
package me.lanralio.missiles.client.render;

import static java.util.Map.entry;
import static me.lanralio.missiles.MissilesMod.*;
import static me.lanralio.missiles.client.render.BlockEntityRenderersTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import me.lanralio.gltfapi.api.client.GltfApi;
import me.lanralio.gltfapi.api.client.GltfApi.Draw;
import me.lanralio.missiles.entity.Sx2190Entity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ItemRenderersTest {
  /** Draws the stack as the host draws an item with a custom renderer: through its client extensions. */
  static Draw draw(ItemStack stack, ItemDisplayContext context) {
    // Clearing first, together with only(), makes each call fail unless this stack produced
    // exactly one draw.
    GltfApi.DRAWS.clear();
    ForgeHooksClient.itemExtensions(stack.m_41720_()).getCustomRenderer()
        .m_108829_(stack, context, new PoseStack(), new MultiBufferSource.BufferSource(), 15728880, OverlayTexture.f_118083_);
    return only(GltfApi.DRAWS);
  }

  @Test
  void everyItemWithAModelDrawsItInEachContext() {
    Launcher.boot();
    // Each item maps to its model path between "models/gltf/" and ".gltf"; the mount and the
    // launchers use the same models they draw as blocks.
    Map<RegistryObject<Item>, String> models = Map.ofEntries(entry(BINOCULAR_ITEM, "binocular/scene"),
        entry(MONITOR_LINK_ITEM, "monitor_link/scene"), entry(EXOCET_MM40_B3_ITEM, "exocet_mm40_b3/model"),
        entry(P800_YAKHONT_ITEM, "p800_yakhont/model"), entry(C802_MISSILE_ITEM, "c802_missile/model"),
        entry(C705_MISSILE_ITEM, "c705_missile/model"), entry(TETRAL_MISTRAL_ITEM, "tetral_mistral/model"),
        entry(DEFENSE_MISSILE_ITEM, "sam_vl_mica/model"), entry(SX2190_MISSILE_ITEM, "sx2190_nuclear_missile/model"),
        entry(MK4B_ITEM, "mk4b/model"), entry(COMMAND_CONSOLE_ITEM, "bridge_console/model"),
        entry(RENAULT_RADAR_ITEM, "renault_radar/model"), entry(SX2190_ITEM, "sx2190/model"),
        entry(DEFENSE_LAUNCHER_ITEM, "defense_launcher/launcher"), entry(MIM104_LAUNCHER_ITEM, "mim104_patriot/model"),
        entry(CRAM_ITEM, "centurion_cram/model"), entry(OFFENSIVE_LAUNCHER_ITEM, "offense_launcher/scene"),
        entry(RADAR_ITEM, "radar/radarfixed"));
    models.forEach((item, model) -> {
      for (ItemDisplayContext context : ItemDisplayContext.values())
        assertEquals("models/gltf/" + model + ".gltf", draw(new ItemStack(item.get()), context).model().m_135815_(), item.getId() + " " + context);
    });
  }

  @Test
  void theSx2190ItemShowsWhetherItsTruckIsLoaded() {
    Launcher host = Launcher.boot();
    assertEquals("loaded", draw(new ItemStack(SX2190_ITEM.get()), ItemDisplayContext.GUI).scene()); // a new truck comes loaded
    use(host, SX2190_ITEM.get(), new BlockPos(10, 63, 0));
    host.tick(5);
    Sx2190Entity truck = EntityRenderersTest.all(host, Sx2190Entity.class).get(0);
    EntityRenderersTest.launch(host, truck);
    // 110 ticks is past the 100 after which the renderer test already sees this truck drawn empty.
    host.tick(110);
    // Sneaking is left on for the attack, which picks the truck up as a dropped item.
    host.player.m_20260_(true);
    host.player.attack(truck); // picks it up
    // The picked-up stack is read from the single item entity on the server.
    ItemStack picked = EntityRenderersTest.all(host, ItemEntity.class).get(0).m_32055_();
    assertEquals("empty", draw(picked, ItemDisplayContext.GUI).scene());
  }
}
