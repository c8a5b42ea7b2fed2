/*
 * Declares the mod's blocks, their items and block-entity types, entities, menus, sounds,
 * particles and one creative tab, and wires them into Forge at load. Static fields first build
 * eight DeferredRegister objects, then put lazy suppliers into them. Nothing is constructed until
 * the constructor attaches each register to the mod event bus and Forge fires the registry events.
 * Item and block-entity suppliers call get() on block RegistryObjects, so they depend on Forge
 * registering blocks before items and block entities. The constructor also queues network
 * registration for the common setup phase.
 */
package me.lanralio.missiles;

import me.lanralio.missiles.block.CommandConsoleBlock;
import me.lanralio.missiles.block.CramBlock;
import me.lanralio.missiles.block.DefenseLauncherBlock;
import me.lanralio.missiles.block.DefenseLauncherPartBlock;
import me.lanralio.missiles.block.Mim104LauncherBlock;
import me.lanralio.missiles.block.Mk4bBlock;
import me.lanralio.missiles.block.OffensiveLauncherBlock;
import me.lanralio.missiles.block.RadarBlock;
import me.lanralio.missiles.block.entity.CommandConsoleBlockEntity;
import me.lanralio.missiles.block.entity.CramBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherBlockEntity;
import me.lanralio.missiles.block.entity.DefenseLauncherPartBlockEntity;
import me.lanralio.missiles.block.entity.Mk4bBlockEntity;
import me.lanralio.missiles.block.entity.OffensiveLauncherBlockEntity;
import me.lanralio.missiles.block.entity.RadarBlockEntity;
import me.lanralio.missiles.entity.CramRoundEntity;
import me.lanralio.missiles.entity.GuidedMissileEntity;
import me.lanralio.missiles.entity.RenaultRadarEntity;
import me.lanralio.missiles.entity.Sx2190Entity;
import me.lanralio.missiles.item.BinocularItem;
import me.lanralio.missiles.item.DefenseLauncherBlockItem;
import me.lanralio.missiles.item.EquipmentBlockItem;
import me.lanralio.missiles.item.MissileItem;
import me.lanralio.missiles.item.MonitorLinkItem;
import me.lanralio.missiles.item.OffensiveLauncherBlockItem;
import me.lanralio.missiles.item.RadarBlockItem;
import me.lanralio.missiles.item.RenaultRadarItem;
import me.lanralio.missiles.item.Sx2190VehicleItem;
import me.lanralio.missiles.menu.CommandMenu;
import me.lanralio.missiles.menu.OffensiveLauncherMenu;
import me.lanralio.missiles.menu.Sx2190ControlMenu;
import me.lanralio.missiles.network.ModNetwork;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod("missiles")
public final class MissilesMod {
    public static final String MOD_ID = "missiles";

    /**
     * The registers sit above every RegistryObject field because Java runs static initializers in
     * textual order. missileItem() and sound() read ITEMS and SOUNDS while the class is still
     * initializing, so moving these declarations below their first use would leave them null.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.f_256747_, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.f_256922_, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.f_256939_, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.f_256798_, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.f_256840_, MOD_ID);
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.f_256890_, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);

    /**
     * These six missile items differ only by the MissileVariant each carries, so all go through
     * missileItem(). Registry names are stored in saved worlds, so renaming one stops existing
     * stacks from resolving.
     */
    public static final RegistryObject<Item> EXOCET_MM40_B3_ITEM = missileItem("exocet_mm40_b3", MissileVariant.EXOCET_MM40_B3);
    public static final RegistryObject<Item> P800_YAKHONT_ITEM = missileItem("p800_yakhont", MissileVariant.P800_YAKHONT);
    public static final RegistryObject<Item> C802_MISSILE_ITEM = missileItem("c802_missile", MissileVariant.C802);
    public static final RegistryObject<Item> C705_MISSILE_ITEM = missileItem("c705_missile", MissileVariant.C705);
    public static final RegistryObject<Item> TETRAL_MISTRAL_ITEM = missileItem("tetral_mistral", MissileVariant.TETRAL_MISTRAL);
    /**
     * The registry name defense_missile is bound to the SAM_VL_MICA variant; the word defense
     * appears only in the names.
     */
    public static final RegistryObject<Item> DEFENSE_MISSILE_ITEM = missileItem("defense_missile", MissileVariant.SAM_VL_MICA);

    public static final RegistryObject<Item> MONITOR_LINK_ITEM = ITEMS.register("monitor_link",
            () -> new MonitorLinkItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> BINOCULAR_ITEM = ITEMS.register("binocular",
            () -> new BinocularItem(new Item.Properties().m_41487_(1)));

    /**
     * Block suppliers run only when Forge fires the block registry event. Every block here uses
     * the same property chain, except for the first m_60913_ value on the command console and the
     * extra call on the launcher part block.
     */
    public static final RegistryObject<Block> DEFENSE_LAUNCHER_BLOCK = BLOCKS.register("defense_launcher",
            () -> new DefenseLauncherBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * DEFENSE_LAUNCHER_BLOCK.get() is called inside the supplier, not at field initialization,
     * because the block does not exist until its registry event has run. Forge registers blocks
     * before items, so the call resolves here.
     */
    public static final RegistryObject<Item> DEFENSE_LAUNCHER_ITEM = ITEMS.register("defense_launcher",
            () -> new DefenseLauncherBlockItem(DEFENSE_LAUNCHER_BLOCK.get(), new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockEntityType<DefenseLauncherBlockEntity>> DEFENSE_LAUNCHER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("defense_launcher", () -> BlockEntityType.Builder.m_155273_(
                    DefenseLauncherBlockEntity::new,
                    DEFENSE_LAUNCHER_BLOCK.get()
            ).m_58966_(null));

    /**
     * The only block with the extra m_222994_ call, and the only block without a matching item, so
     * it never appears in the creative tab.
     */
    public static final RegistryObject<Block> DEFENSE_LAUNCHER_PART_BLOCK = BLOCKS.register("defense_launcher_part",
            () -> new DefenseLauncherPartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_222994_()));

    public static final RegistryObject<BlockEntityType<DefenseLauncherPartBlockEntity>> DEFENSE_LAUNCHER_PART_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("defense_launcher_part", () -> BlockEntityType.Builder.m_155273_(
                    DefenseLauncherPartBlockEntity::new,
                    DEFENSE_LAUNCHER_PART_BLOCK.get()
            ).m_58966_(null));

    /**
     * The radar's item and block entity are registered further down. Their position does not
     * matter because each reaches the block only through RADAR_BLOCK.get() inside a supplier.
     */
    public static final RegistryObject<Block> RADAR_BLOCK = BLOCKS.register("radar",
            () -> new RadarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Block> MIM104_LAUNCHER_BLOCK = BLOCKS.register("mim104_patriot",
            () -> new Mim104LauncherBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Item> MIM104_LAUNCHER_ITEM = ITEMS.register("mim104_patriot",
            () -> new DefenseLauncherBlockItem(MIM104_LAUNCHER_BLOCK.get(), new Item.Properties().m_41487_(1)));

    /**
     * Reuses the DefenseLauncherBlockEntity class under its own registry name and its own
     * BlockEntityType, bound only to the MIM-104 block.
     */
    public static final RegistryObject<BlockEntityType<DefenseLauncherBlockEntity>> MIM104_LAUNCHER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("mim104_patriot", () -> BlockEntityType.Builder.m_155273_(
                    DefenseLauncherBlockEntity::new,
                    MIM104_LAUNCHER_BLOCK.get()
            ).m_58966_(null));

    public static final RegistryObject<Block> CRAM_BLOCK = BLOCKS.register("centurion_cram",
            () -> new CramBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * The C-RAM is placed through DefenseLauncherBlockItem, the same item class as the defense and
     * MIM-104 launchers.
     */
    public static final RegistryObject<Item> CRAM_ITEM = ITEMS.register("centurion_cram",
            () -> new DefenseLauncherBlockItem(CRAM_BLOCK.get(), new Item.Properties().m_41487_(1)));

    /**
     * A plain Item with no behaviour class of its own. It is the only item given 16 instead of 1
     * in its properties.
     */
    public static final RegistryObject<Item> CRAM_AMMO_ITEM = ITEMS.register("cram_ammo_box",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<BlockEntityType<CramBlockEntity>> CRAM_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("centurion_cram", () -> BlockEntityType.Builder.m_155273_(
                    CramBlockEntity::new,
                    CRAM_BLOCK.get()
            ).m_58966_(null));

    /**
     * The last builder argument repeats the namespace and registry name: MOD_ID + ":cram_round"
     * gives "missiles:cram_round", which must stay equal to the name passed to register. Only this
     * entity turns off Forge's velocity updates; the other three entity types keep the default.
     */
    public static final RegistryObject<EntityType<CramRoundEntity>> CRAM_ROUND = ENTITIES.register("cram_round",
            () -> EntityType.Builder.<CramRoundEntity>m_20704_(CramRoundEntity::new, MobCategory.MISC)
                    .m_20699_(0.08F, 0.08F)
                    .m_20702_(8)
                    .m_20717_(20)
                    .setShouldReceiveVelocityUpdates(false)
                    .m_20712_(MOD_ID + ":cram_round"));

    public static final RegistryObject<Item> RADAR_ITEM = ITEMS.register("radar",
            () -> new RadarBlockItem(RADAR_BLOCK.get(), new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockEntityType<RadarBlockEntity>> RADAR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("radar", () -> BlockEntityType.Builder.m_155273_(
                    RadarBlockEntity::new,
                    RADAR_BLOCK.get()
            ).m_58966_(null));

    public static final RegistryObject<Block> OFFENSIVE_LAUNCHER_BLOCK = BLOCKS.register("offensive_launcher",
            () -> new OffensiveLauncherBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Item> OFFENSIVE_LAUNCHER_ITEM = ITEMS.register("offensive_launcher",
            () -> new OffensiveLauncherBlockItem(OFFENSIVE_LAUNCHER_BLOCK.get(), new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockEntityType<OffensiveLauncherBlockEntity>> OFFENSIVE_LAUNCHER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("offensive_launcher", () -> BlockEntityType.Builder.m_155273_(
                    OffensiveLauncherBlockEntity::new,
                    OFFENSIVE_LAUNCHER_BLOCK.get()
            ).m_58966_(null));

    public static final RegistryObject<EntityType<GuidedMissileEntity>> GUIDED_MISSILE = ENTITIES.register("guided_missile",
            () -> EntityType.Builder.<GuidedMissileEntity>m_20704_(GuidedMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.80F, 0.80F)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20712_(MOD_ID + ":guided_missile"));

    /**
     * The cast selects Forge's IContainerFactory, whose create takes a window id, the player
     * inventory and a FriendlyByteBuf. This lets the three-argument fromNetwork reference build
     * the client copy of the menu from the buffer sent when the menu is opened.
     */
    public static final RegistryObject<MenuType<OffensiveLauncherMenu>> OFFENSIVE_LAUNCHER_MENU =
            MENUS.register("offensive_launcher", () -> new MenuType<>((IContainerFactory<OffensiveLauncherMenu>) OffensiveLauncherMenu::fromNetwork, FeatureFlags.f_244332_));

    public static final RegistryObject<EntityType<Sx2190Entity>> SX2190 = ENTITIES.register("sx2190",
            () -> EntityType.Builder.<Sx2190Entity>m_20704_(Sx2190Entity::new, MobCategory.MISC)
                    .m_20699_(2.8F, 3.9F)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20712_(MOD_ID + ":sx2190"));

    public static final RegistryObject<Item> SX2190_ITEM = ITEMS.register("sx2190",
            () -> new Sx2190VehicleItem(new Item.Properties().m_41487_(1)));

    /**
     * Registered after the vehicle item, yet listed after the command console in the tab; tab
     * order comes only from the display lambda below.
     */
    public static final RegistryObject<Item> SX2190_MISSILE_ITEM = missileItem("sx2190_nuclear_missile", MissileVariant.SX2190_NUCLEAR);

    /**
     * Same buffer-built menu pattern as the offensive launcher menu.
     */
    public static final RegistryObject<MenuType<Sx2190ControlMenu>> SX2190_MENU =
            MENUS.register("sx2190", () -> new MenuType<>((IContainerFactory<Sx2190ControlMenu>) Sx2190ControlMenu::fromNetwork, FeatureFlags.f_244332_));

    public static final RegistryObject<EntityType<RenaultRadarEntity>> RENAULT_RADAR = ENTITIES.register("renault_radar",
            () -> EntityType.Builder.<RenaultRadarEntity>m_20704_(RenaultRadarEntity::new, MobCategory.MISC)
                    .m_20699_(3.4F, 8.8F)
                    .m_20702_(32)
                    .m_20717_(1)
                    .m_20712_(MOD_ID + ":renault_radar"));

    public static final RegistryObject<Item> RENAULT_RADAR_ITEM = ITEMS.register("renault_radar",
            () -> new RenaultRadarItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Block> MK4B_BLOCK = BLOCKS.register("mk4b_arbiter",
            () -> new Mk4bBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * EquipmentBlockItem receives a string key and two floats, which here differ from the bridge
     * console's; the values are passed through unchanged to that class.
     */
    public static final RegistryObject<Item> MK4B_ITEM = ITEMS.register("mk4b_arbiter",
            () -> new EquipmentBlockItem(MK4B_BLOCK.get(), new Item.Properties().m_41487_(1), "mk4b", 1.8F, 0.2F));

    public static final RegistryObject<BlockEntityType<Mk4bBlockEntity>> MK4B_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("mk4b_arbiter", () -> BlockEntityType.Builder.m_155273_(
                    Mk4bBlockEntity::new,
                    MK4B_BLOCK.get()
            ).m_58966_(null));

    /**
     * The only block whose first m_60913_ argument is 4.0F; every other block passes 5.0F.
     */
    public static final RegistryObject<Block> COMMAND_CONSOLE_BLOCK = BLOCKS.register("isd_bridge_console",
            () -> new CommandConsoleBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(4.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    public static final RegistryObject<Item> COMMAND_CONSOLE_ITEM = ITEMS.register("isd_bridge_console",
            () -> new EquipmentBlockItem(COMMAND_CONSOLE_BLOCK.get(), new Item.Properties().m_41487_(1), "bridge_console", 0.78F, 0.45F));

    public static final RegistryObject<BlockEntityType<CommandConsoleBlockEntity>> COMMAND_CONSOLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("isd_bridge_console", () -> BlockEntityType.Builder.m_155273_(
                    CommandConsoleBlockEntity::new,
                    COMMAND_CONSOLE_BLOCK.get()
            ).m_58966_(null));

    /**
     * The menu is registered as command_console while the console block uses isd_bridge_console.
     * Each register has its own set of names, so the two need not match.
     */
    public static final RegistryObject<MenuType<CommandMenu>> COMMAND_MENU =
            MENUS.register("command_console", () -> new MenuType<>((IContainerFactory<CommandMenu>) CommandMenu::fromNetwork, FeatureFlags.f_244332_));

    /**
     * Registry name and sound location come from the same string inside sound(), so ENGINE_SOUND
     * resolves to missiles:missile_engine_loop even though the field name differs.
     */
    public static final RegistryObject<SoundEvent> SX2190_ENGINE_SOUND = sound("sx2190_engine");
    public static final RegistryObject<SoundEvent> TRUCK_ENGINE_START_SOUND = sound("truck_engine_start");
    public static final RegistryObject<SoundEvent> TRUCK_ENGINE_STOP_SOUND = sound("truck_engine_stop");
    public static final RegistryObject<SoundEvent> MISSILE_CAP_POP_SOUND = sound("missile_cap_pop");
    public static final RegistryObject<SoundEvent> SX2190_DEPLOY_SOUND = sound("sx2190_deploy");
    public static final RegistryObject<SoundEvent> SX2190_LAUNCH_SOUND = sound("sx2190_launch");
    public static final RegistryObject<SoundEvent> CRAM_FIRE_SOUND = sound("cram_fire");
    public static final RegistryObject<SoundEvent> CRAM_WARNING_SOUND = sound("cram_warning");
    public static final RegistryObject<SoundEvent> LAUNCH_SOUND = sound("launch");
    public static final RegistryObject<SoundEvent> ENGINE_SOUND = sound("missile_engine_loop");
    public static final RegistryObject<SoundEvent> CLOSE_EXPLOSION_SOUND = sound("close_explosion");
    public static final RegistryObject<SoundEvent> CLOSE_EXPLOSION_2_SOUND = sound("close_explosion_2");
    public static final RegistryObject<SoundEvent> CLOSE_EXPLOSION_3_SOUND = sound("close_explosion_3");
    public static final RegistryObject<SoundEvent> DISTANT_EXPLOSION_SOUND = sound("distant_explosion");
    public static final RegistryObject<SoundEvent> LINK_BEEP_SOUND = sound("link_beep");
    public static final RegistryObject<SoundEvent> MISSILE_DETECT_SOUND = sound("missile_detect");
    public static final RegistryObject<SoundEvent> IMPACT_WARNING_SOUND = sound("missile_impact_warning");
    public static final RegistryObject<SoundEvent> BINOCULAR_ZOOM_SOUND = sound("binocular_zoom");

    /**
     * The two missile smoke types pass true to SimpleParticleType, while the fireball, explosion
     * smoke and truck exhaust types pass false.
     */
    public static final RegistryObject<SimpleParticleType> WHITE_MISSILE_SMOKE =
            PARTICLES.register("white_missile_smoke", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> ORANGE_MISSILE_SMOKE =
            PARTICLES.register("orange_missile_smoke", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> EXPLOSION_FIREBALL =
            PARTICLES.register("explosion_fireball", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EXPLOSION_SMOKE =
            PARTICLES.register("explosion_smoke", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> TRUCK_EXHAUST =
            PARTICLES.register("truck_exhaust", () -> new SimpleParticleType(false));

    /**
     * The icon is given as a supplier, so OFFENSIVE_LAUNCHER_ITEM.get() runs only when the icon is
     * needed, after items have been registered, not while this class initializes.
     */
    public static final RegistryObject<CreativeModeTab> ROCKETRY_WARFARE_TAB = CREATIVE_TABS.register("rocketry_warfare",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.missiles.rocketry_warfare"))
                    .m_257737_(() -> new ItemStack(OFFENSIVE_LAUNCHER_ITEM.get()))
                    .m_257501_((parameters, output) -> {
                        // Entries appear in the tab in the order accepted here, which differs from
                        // registration order. Every item field of this class is listed, so a newly
                        // registered item must also be added here to show in this tab.
                        output.m_246326_(EXOCET_MM40_B3_ITEM.get());
                        output.m_246326_(P800_YAKHONT_ITEM.get());
                        output.m_246326_(C802_MISSILE_ITEM.get());
                        output.m_246326_(C705_MISSILE_ITEM.get());
                        output.m_246326_(TETRAL_MISTRAL_ITEM.get());
                        output.m_246326_(DEFENSE_MISSILE_ITEM.get());
                        output.m_246326_(OFFENSIVE_LAUNCHER_ITEM.get());
                        output.m_246326_(DEFENSE_LAUNCHER_ITEM.get());
                        output.m_246326_(MIM104_LAUNCHER_ITEM.get());
                        output.m_246326_(CRAM_ITEM.get());
                        output.m_246326_(CRAM_AMMO_ITEM.get());
                        output.m_246326_(SX2190_ITEM.get());
                        output.m_246326_(RENAULT_RADAR_ITEM.get());
                        output.m_246326_(MK4B_ITEM.get());
                        output.m_246326_(COMMAND_CONSOLE_ITEM.get());
                        output.m_246326_(SX2190_MISSILE_ITEM.get());
                        output.m_246326_(RADAR_ITEM.get());
                        output.m_246326_(MONITOR_LINK_ITEM.get());
                        output.m_246326_(BINOCULAR_ITEM.get());
                    })
                    .m_257652_());

    public MissilesMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        MENUS.register(modBus);
        SOUNDS.register(modBus);
        PARTICLES.register(modBus);
        CREATIVE_TABS.register(modBus);

        // Common setup runs after registration has finished, so the listener is added here but
        // does its work later.
        modBus.addListener(this::commonSetup);
    }

    /**
     * Registers a sound whose location is missiles:<name>. The same string serves as both registry
     * name and location, so the two cannot drift apart; for example, "launch" gives
     * missiles:launch.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MOD_ID, name)));
    }

    /**
     * Each missile item gets the same properties and differs only by the variant captured in the
     * supplier. The variant is read when the supplier runs at registration, not when this helper
     * is called.
     */
    private static RegistryObject<Item> missileItem(String name, MissileVariant variant) {
        return ITEMS.register(name, () -> new MissileItem(new Item.Properties().m_41487_(1), variant));
    }

    /**
     * Common setup handlers can run in parallel with other mods off the main thread. enqueueWork
     * defers ModNetwork.register to run on the main thread once the event's parallel work has
     * finished.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ModNetwork::register);
    }
}
