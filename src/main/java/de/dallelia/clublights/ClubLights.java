/*
 * Declares the mod's blocks, items, block entity types, menus, particle types, one entity type and
 * creative tabs as deferred registry entries, and connects them to the rest of the mod when the
 * mod is constructed. Static fields initialise in textual order, so each DeferredRegister exists
 * before the holders registered on it. For the same reason the static block that fills the tabs
 * must follow the TABS field, or TABS would still be null. The constructor loads the server
 * config, hands the mod bus to companion content classes, subscribes listeners on the mod bus and
 * the game bus, and finally attaches every register. Holders resolve only when the loader fires
 * registry events, so suppliers that call get() on other holders depend on those registries being
 * filled first.
 */
package de.dallelia.clublights;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod entry point whose annotation value is the same string as ID, so every register below writes
 * into this mod's own namespace. Class loading only queues suppliers on the registers. Nothing
 * reaches a game registry until the constructor calls register(bus) on each register.
 */
@Mod("clublights")
public final class ClubLights {
    /** Mod id used for DeferredRegister entries. */
    public static final String ID = "clublights";

    /** Menu registry for all container UIs. */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);

    /** Generator UI. */
    public static final DeferredHolder<MenuType<?>, MenuType<GeneratorMenu>> GENERATOR_MENU =
        MENUS.register("generator", () -> new MenuType<>(GeneratorMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Fabrication UI. */
    public static final DeferredHolder<MenuType<?>, MenuType<FabricationMenu>> FABRICATION_MENU =
        MENUS.register("fabrication", () -> IMenuTypeExtension.create(FabricationMenu::new));

    /** Music deck UI. */
    public static final DeferredHolder<MenuType<?>, MenuType<MusicDeskMenu>> MUSIC_MENU =
        MENUS.register("music_decks", () -> IMenuTypeExtension.create(MusicDeskMenu::new));

    /** Disc storage UI. */
    public static final DeferredHolder<MenuType<?>, MenuType<DiscStorageMenu>> STORAGE_MENU =
        MENUS.register("disc_storage", () -> IMenuTypeExtension.create(DiscStorageMenu::new));

    /** Fog machine UI. */
    public static final DeferredHolder<MenuType<?>, MenuType<FogMachineMenu>> FOG_MENU =
        MENUS.register("fog_machine", () -> new MenuType<>(FogMachineMenu::new, net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));

    /** Particle types used by fog and stage effects. */
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, ID);

    /**
     * Plain fog particle. The same holder is element 0 of FOG_PARTICLES, so code indexing the list
     * at 0 and code using this field spawn the same type. The false argument does not override the
     * client's particle limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MACHINE_FOG =
        PARTICLES.register("machine_fog", () -> new SimpleParticleType(false) {});

    /** Fog machine particle variants. */
    public static final List<DeferredHolder<ParticleType<?>, SimpleParticleType>> FOG_PARTICLES = List.of(
        MACHINE_FOG,
        PARTICLES.register("machine_fog_quick", () -> new SimpleParticleType(false) {}),
        PARTICLES.register("machine_fog_heavy", () -> new SimpleParticleType(false) {})
    );

    /**
     * CO2 vapor particle on the same PARTICLES register as the fog variants. Being a
     * SimpleParticleType, it carries no extra options, so spawning it needs only the type itself.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CO2_VAPOR =
        PARTICLES.register("co2_vapor", () -> new SimpleParticleType(false) {});

    /** Ground fog particle. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GROUND_FOG =
        PARTICLES.register("ground_fog", () -> new SimpleParticleType(false) {});

    /** Block and item registries. */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    /**
     * Item register. Each registerSimpleBlockItem call below adds a BlockItem under the same name
     * as its block, so the block's DeferredBlock must already exist when the item field
     * initialises.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);

    /** Unbreakable analysis monitor. */
    public static final DeferredBlock<AnalysisMonitorBlock> ANALYSIS_MONITOR = BLOCKS.registerBlock("analysis_monitor",
        AnalysisMonitorBlock::new,
        properties -> properties.strength(-1.0F, 3_600_000.0F));

    /**
     * Block item for the monitor. A destroy time of -1 keeps the placed block from being mined,
     * and a resistance of 3,600,000 keeps explosions from removing it.
     */
    public static final DeferredItem<BlockItem> ANALYSIS_MONITOR_ITEM = ITEMS.registerSimpleBlockItem(ANALYSIS_MONITOR);

    /**
     * HEAD and SPOT both construct HeadBlock and both are listed in HEAD_ENTITY. noOcclusion stops
     * the block from culling its neighbours' faces or blocking light the way a full cube does.
     */
    public static final DeferredBlock<HeadBlock> HEAD = BLOCKS.registerBlock("moving_head", HeadBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());

    /**
     * Uses the same class, constructor and properties as HEAD under its own name, so it gets the
     * same break time and render behaviour.
     */
    public static final DeferredBlock<HeadBlock> SPOT = BLOCKS.registerBlock("moving_head_spot", HeadBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());

    public static final DeferredItem<BlockItem> SPOT_ITEM = ITEMS.registerSimpleBlockItem(SPOT);

    /**
     * CO2 cannon and fire jet share StageEffectBlock and STAGE_EFFECT_ENTITY. Their strength of
     * 3.0 makes them slower to break than the 2.0 fixtures.
     */
    public static final DeferredBlock<StageEffectBlock> CO2_JET = BLOCKS.registerBlock("co2_cannon",
        StageEffectBlock::new, properties -> properties.strength(3.0F).noOcclusion());
    public static final DeferredBlock<StageEffectBlock> FIRE_JET = BLOCKS.registerBlock("fire_jet",
        StageEffectBlock::new, properties -> properties.strength(3.0F).noOcclusion());
    public static final DeferredItem<BlockItem> CO2_ITEM = ITEMS.registerSimpleBlockItem(CO2_JET);
    public static final DeferredItem<BlockItem> FIRE_ITEM = ITEMS.registerSimpleBlockItem(FIRE_JET);

    /**
     * The two floor variants share FloorBlock and FLOOR_ENTITY. Unlike most fixtures here they
     * keep normal occlusion.
     */
    public static final DeferredBlock<FloorBlock> FLOOR = BLOCKS.registerBlock("dance_floor",
        FloorBlock::new, properties -> properties.strength(2.0F));
    public static final DeferredBlock<FloorBlock> FOG_FLOOR = BLOCKS.registerBlock("fog_dance_floor",
        FloorBlock::new, properties -> properties.strength(2.0F));
    public static final DeferredItem<BlockItem> FLOOR_ITEM = ITEMS.registerSimpleBlockItem(FLOOR);
    public static final DeferredItem<BlockItem> FOG_FLOOR_ITEM = ITEMS.registerSimpleBlockItem(FOG_FLOOR);

    /**
     * The LED bar is the only block listed in BAR_ENTITY.
     */
    public static final DeferredBlock<BarBlock> BAR = BLOCKS.registerBlock("led_bar", BarBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());

    public static final DeferredItem<BlockItem> BAR_ITEM = ITEMS.registerSimpleBlockItem(BAR);

    public static final DeferredItem<BlockItem> HEAD_ITEM = ITEMS.registerSimpleBlockItem(HEAD);

    /**
     * PushReaction.BLOCK makes a piston treat the desk as immovable, so it stays where it was
     * placed.
     */
    public static final DeferredBlock<DeskBlock> DESK = BLOCKS.registerBlock("lighting_desk", DeskBlock::new,
        properties -> properties.strength(2.0F).noOcclusion().pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));

    /**
     * Fog machine block, the only host listed in FOG_ENTITY.
     */
    public static final DeferredBlock<FogBlock> FOG = BLOCKS.registerBlock("fog_machine", FogBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());

    public static final DeferredBlock<LaserBlock> LASER = BLOCKS.registerBlock("laser_projector", LaserBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    /**
     * Block items for the laser, fog machine and desk are registered after all three blocks.
     * Registration order does not set tab order; the accept calls in the static block do.
     */
    public static final DeferredItem<BlockItem> LASER_ITEM = ITEMS.registerSimpleBlockItem(LASER);
    public static final DeferredItem<BlockItem> FOG_ITEM = ITEMS.registerSimpleBlockItem(FOG);
    public static final DeferredItem<BlockItem> DESK_ITEM = ITEMS.registerSimpleBlockItem(DESK);
    /**
     * PA speaker and subwoofer use AudioBlock's one-argument constructor. The line arrays below
     * pass 3, 5, 7 or 10 instead. All six share SPEAKER_ENTITY.
     */
    public static final DeferredBlock<AudioBlock> PA = BLOCKS.registerBlock("pa_speaker", AudioBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredBlock<AudioBlock> SUB = BLOCKS.registerBlock("subwoofer", AudioBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    /**
     * Each line array passes the number in its registry name to AudioBlock. Unlike the PA and
     * subwoofer, pistons cannot push them.
     */
    public static final DeferredBlock<AudioBlock> ARRAY3 = BLOCKS.registerBlock("line_array_3", properties -> new AudioBlock(properties, 3),
        properties -> properties.strength(2.0F).noOcclusion().pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));
    public static final DeferredBlock<AudioBlock> ARRAY5 = BLOCKS.registerBlock("line_array_5", properties -> new AudioBlock(properties, 5),
        properties -> properties.strength(2.0F).noOcclusion().pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));
    public static final DeferredBlock<AudioBlock> ARRAY7 = BLOCKS.registerBlock("line_array_7", properties -> new AudioBlock(properties, 7),
        properties -> properties.strength(2.0F).noOcclusion().pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));
    public static final DeferredBlock<AudioBlock> ARRAY10 = BLOCKS.registerBlock("line_array_10", properties -> new AudioBlock(properties, 10),
        properties -> properties.strength(2.0F).noOcclusion().pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));
    /**
     * The music desk is the only host listed in MUSIC_DESK_ENTITY.
     */
    public static final DeferredBlock<MusicDeskBlock> MUSIC_DESK = BLOCKS.registerBlock("music_desk", MusicDeskBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredItem<BlockItem> PA_ITEM = ITEMS.registerSimpleBlockItem(PA);
    public static final DeferredItem<BlockItem> SUB_ITEM = ITEMS.registerSimpleBlockItem(SUB);
    public static final DeferredItem<BlockItem> ARRAY3_ITEM = ITEMS.registerSimpleBlockItem(ARRAY3);
    public static final DeferredItem<BlockItem> ARRAY5_ITEM = ITEMS.registerSimpleBlockItem(ARRAY5);
    public static final DeferredItem<BlockItem> ARRAY7_ITEM = ITEMS.registerSimpleBlockItem(ARRAY7);
    public static final DeferredItem<BlockItem> ARRAY10_ITEM = ITEMS.registerSimpleBlockItem(ARRAY10);
    public static final DeferredItem<BlockItem> MUSIC_DESK_ITEM = ITEMS.registerSimpleBlockItem(MUSIC_DESK);
    /** Effect and stage panels share the switch block. */
    public static final DeferredBlock<EffectSwitch> EFFECT_PANEL = BLOCKS.registerBlock("effect_panel", EffectSwitch::new,
        properties -> properties.strength(2.0F).noOcclusion());
    /**
     * The stage panel reuses the EffectSwitch class and properties of the effect panel. Both
     * panels appear in SWITCH_ENTITY's host list.
     */
    public static final DeferredBlock<EffectSwitch> STAGE_PANEL = BLOCKS.registerBlock("stage_panel", EffectSwitch::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredItem<BlockItem> STAGE_PANEL_ITEM = ITEMS.registerSimpleBlockItem(STAGE_PANEL);
    public static final DeferredItem<BlockItem> EFFECT_PANEL_ITEM = ITEMS.registerSimpleBlockItem(EFFECT_PANEL);

    /**
     * These are three more EffectSwitch blocks. All five EffectSwitch blocks registered in this
     * class are listed as hosts in SWITCH_ENTITY.
     */
    public static final DeferredBlock<EffectSwitch> STROBE_SWITCH = BLOCKS.registerBlock("strobe_switch", EffectSwitch::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredBlock<EffectSwitch> FOG_SWITCH = BLOCKS.registerBlock("fog_switch", EffectSwitch::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredBlock<EffectSwitch> BLACKOUT_SWITCH = BLOCKS.registerBlock("blackout_switch", EffectSwitch::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredItem<BlockItem> BLACKOUT_SWITCH_ITEM = ITEMS.registerSimpleBlockItem(BLACKOUT_SWITCH);
    public static final DeferredItem<BlockItem> STROBE_SWITCH_ITEM = ITEMS.registerSimpleBlockItem(STROBE_SWITCH);
    public static final DeferredItem<BlockItem> FOG_SWITCH_ITEM = ITEMS.registerSimpleBlockItem(FOG_SWITCH);

    /**
     * The cable bundle breaks quickly at strength 0.5. It and the truss both host CONDUIT_ENTITY,
     * so a truss carries the same block entity type as a bundle.
     */
    public static final DeferredBlock<ConduitBlock> CONDUIT = BLOCKS.registerBlock("cable_bundle", ConduitBlock::new,
        properties -> properties.strength(0.5F).noOcclusion());
    public static final DeferredBlock<TrussBlock> TRUSS = BLOCKS.registerBlock("truss", TrussBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredItem<BlockItem> TRUSS_ITEM = ITEMS.registerSimpleBlockItem(TRUSS);
    /** Shelf storage for discs. */
    public static final DeferredBlock<DiscShelfBlock> DISC_SHELF = BLOCKS.registerBlock("disc_shelf", DiscShelfBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredItem<BlockItem> DISC_SHELF_ITEM = ITEMS.registerSimpleBlockItem(DISC_SHELF);
    /**
     * The disc case stacks to one, so each inventory slot holds a single case.
     */
    public static final DeferredItem<DiscCaseItem> DISC_CASE = ITEMS.registerItem("disc_case",
        properties -> new DiscCaseItem(properties.stacksTo(1)));
    public static final DeferredItem<BlockItem> CONDUIT_ITEM = ITEMS.registerSimpleBlockItem(CONDUIT);
    /**
     * Each cable item passes an int to CablePartItem: power 0, dmx_cable and data_cable_a both 1,
     * data_cable_b 2, data_cable_c 3, audio 4. Any code that branches only on that int treats
     * dmx_cable and data_cable_a alike.
     */
    public static final DeferredItem<CablePartItem> DMX_CABLE = ITEMS.registerItem("dmx_cable", properties -> new CablePartItem(properties, 1));
    public static final DeferredItem<CablePartItem> POWER_CABLE = ITEMS.registerItem("power_cable", properties -> new CablePartItem(properties, 0));
    public static final DeferredItem<CablePartItem> DATA_A = ITEMS.registerItem("data_cable_a", properties -> new CablePartItem(properties, 1));
    public static final DeferredItem<CablePartItem> DATA_B = ITEMS.registerItem("data_cable_b", properties -> new CablePartItem(properties, 2));
    public static final DeferredItem<CablePartItem> DATA_C = ITEMS.registerItem("data_cable_c", properties -> new CablePartItem(properties, 3));
    public static final DeferredItem<CablePartItem> AUDIO_CABLE = ITEMS.registerItem("audio_cable", properties -> new CablePartItem(properties, 4));
    /**
     * The guide book is limited to one per stack. It is a plain Item with no subclass.
     */
    public static final DeferredItem<Item> GUIDE_BOOK = ITEMS.registerItem("guide_book", properties -> new Item(properties.stacksTo(1)));
    public static final DeferredItem<AddressTool> ADDRESS_TOOL = ITEMS.registerItem("address_tool",
        properties -> new AddressTool(properties.stacksTo(1)));
    public static final DeferredItem<CableTool> CABLE_TOOL = ITEMS.registerItem("cable_tool",
        properties -> new CableTool(properties.stacksTo(1)));

    /**
     * The blank record uses default properties and stacks normally. The custom record below is
     * capped at one per stack.
     */
    public static final DeferredItem<Item> BLANK = ITEMS.registerItem("record_blank", Item::new);
    public static final DeferredItem<Item> CUSTOM_DISC = ITEMS.registerItem("custom_record", properties -> new Item(properties.stacksTo(1)));

    /** Crafting and power utility blocks share one block entity type. */
    public static final DeferredBlock<UtilityBlock> BLANK_MACHINE = BLOCKS.registerBlock("blank_machine", properties -> new UtilityBlock(properties, 0), properties -> properties.strength(3.0F));
    /**
     * Each utility block passes a distinct int in declaration order: blank_machine 0, record_press
     * 1, club_generator 2, club_battery 3, floor_controller 4. All five are hosts of
     * UTILITY_ENTITY, so one block entity type serves every number.
     */
    public static final DeferredBlock<UtilityBlock> PRESS = BLOCKS.registerBlock("record_press", properties -> new UtilityBlock(properties, 1), properties -> properties.strength(3.0F));
    public static final DeferredBlock<UtilityBlock> GENERATOR = BLOCKS.registerBlock("club_generator", properties -> new UtilityBlock(properties, 2), properties -> properties.strength(3.0F));
    public static final DeferredBlock<UtilityBlock> BATTERY = BLOCKS.registerBlock("club_battery", properties -> new UtilityBlock(properties, 3), properties -> properties.strength(3.0F));
    public static final DeferredBlock<UtilityBlock> FLOOR_CONTROLLER = BLOCKS.registerBlock("floor_controller", properties -> new UtilityBlock(properties, 4), properties -> properties.strength(3.0F));
    public static final DeferredItem<BlockItem> BLANK_MACHINE_ITEM = ITEMS.registerSimpleBlockItem(BLANK_MACHINE);
    public static final DeferredItem<BlockItem> PRESS_ITEM = ITEMS.registerSimpleBlockItem(PRESS);
    public static final DeferredItem<BlockItem> GENERATOR_ITEM = ITEMS.registerSimpleBlockItem(GENERATOR);
    public static final DeferredItem<BlockItem> BATTERY_ITEM = ITEMS.registerSimpleBlockItem(BATTERY);
    public static final DeferredItem<BlockItem> FLOOR_CONTROLLER_ITEM = ITEMS.registerSimpleBlockItem(FLOOR_CONTROLLER);

    /**
     * The chain hoist shares the monitor's 3,600,000 explosion resistance but has a finite destroy
     * time of 4.0. So it can be mined, survives explosions, and cannot be moved by pistons.
     */
    public static final DeferredBlock<MotorBlock> HOIST = BLOCKS.registerBlock("chain_hoist", MotorBlock::new,
        properties -> properties.strength(4.0F, 3_600_000.0F).noOcclusion().pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK));
    /**
     * Motor desk and motor switch reuse MotorBlock with ordinary strength. MOTOR_ENTITY lists all
     * three MotorBlocks as hosts.
     */
    public static final DeferredBlock<MotorBlock> MOTOR_DESK = BLOCKS.registerBlock("motor_desk", MotorBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredBlock<MotorBlock> MOTOR_SWITCH = BLOCKS.registerBlock("motor_switch", MotorBlock::new,
        properties -> properties.strength(2.0F).noOcclusion());
    public static final DeferredItem<BlockItem> HOIST_ITEM = ITEMS.registerSimpleBlockItem(HOIST);
    public static final DeferredItem<BlockItem> MOTOR_DESK_ITEM = ITEMS.registerSimpleBlockItem(MOTOR_DESK);
    public static final DeferredItem<BlockItem> MOTOR_SWITCH_ITEM = ITEMS.registerSimpleBlockItem(MOTOR_SWITCH);

    /**
     * This register holds entity types. ENTITIES below holds block entity types.
     */
    public static final DeferredRegister<EntityType<?>> RIG_ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, ID);
    /**
     * The rig part has a 0.8 by 0.8 box. noSave keeps it from being written with its chunk, so it
     * does not return after unload. Clients track it within 10 chunks, and its position is sent
     * every tick. The ResourceKey passed to build names the same rig_part path as the register
     * call, so both must be changed together.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RigPartEntity>> RIG_PART =
        RIG_ENTITIES.register("rig_part", () -> EntityType.Builder.of(RigPartEntity::new, MobCategory.MISC)
            .sized(0.8F, 0.8F)
            .noSave()
            .clientTrackingRange(10)
            .updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(ID, "rig_part"))));
    /**
     * Each supplier on this register calls get() on block holders. That works because the loader
     * fills the block registry before block entity types. A block absent from a type's list is not
     * a valid host for that block entity.
     */
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);
    /**
     * Hosts are the hoist, motor desk and motor switch; all three are MotorBlock.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MotorEntity>> MOTOR_ENTITY =
        ENTITIES.register("motor", () -> new BlockEntityType<>(MotorEntity::new, HOIST.get(), MOTOR_DESK.get(), MOTOR_SWITCH.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FloorEntity>> FLOOR_ENTITY =
        ENTITIES.register("dance_floor", () -> new BlockEntityType<>(FloorEntity::new, FLOOR.get(), FOG_FLOOR.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StageEffectEntity>> STAGE_EFFECT_ENTITY =
        ENTITIES.register("stage_effect", () -> new BlockEntityType<>(StageEffectEntity::new, CO2_JET.get(), FIRE_JET.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BarEntity>> BAR_ENTITY =
        ENTITIES.register("led_bar", () -> new BlockEntityType<>(BarEntity::new, BAR.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeadEntity>> HEAD_ENTITY =
        ENTITIES.register("moving_head", () -> new BlockEntityType<>(HeadEntity::new, HEAD.get(), SPOT.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DeskEntity>> DESK_ENTITY =
        ENTITIES.register("lighting_desk", () -> new BlockEntityType<>(DeskEntity::new, DESK.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FogEntity>> FOG_ENTITY =
        ENTITIES.register("fog_machine", () -> new BlockEntityType<>(FogEntity::new, FOG.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaserEntity>> LASER_ENTITY =
        ENTITIES.register("laser_projector", () -> new BlockEntityType<>(LaserEntity::new, LASER.get()));

    /**
     * Covers all six AudioBlocks. A new speaker block sharing this entity has to be added to this
     * list as well.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AudioDeviceEntity>> SPEAKER_ENTITY =
        ENTITIES.register("speaker", () -> new BlockEntityType<>(AudioDeviceEntity::new, PA.get(), SUB.get(), ARRAY3.get(), ARRAY5.get(), ARRAY7.get(), ARRAY10.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MusicDeskEntity>> MUSIC_DESK_ENTITY =
        ENTITIES.register("music_desk", () -> new BlockEntityType<>(MusicDeskEntity::new, MUSIC_DESK.get()));
    /**
     * The cable_bundle type also lists TRUSS, matching the shared CONDUIT_ENTITY noted above.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConduitEntity>> CONDUIT_ENTITY =
        ENTITIES.register("cable_bundle", () -> new BlockEntityType<>(ConduitEntity::new, CONDUIT.get(), TRUSS.get()));
    /**
     * Lists all five UtilityBlock variants, from blank_machine to floor_controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UtilityEntity>> UTILITY_ENTITY =
        ENTITIES.register("utility", () -> new BlockEntityType<>(UtilityEntity::new, BLANK_MACHINE.get(), PRESS.get(), GENERATOR.get(), BATTERY.get(), FLOOR_CONTROLLER.get()));
    /**
     * Lists every EffectSwitch block, panels included.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PoweredSwitchEntity>> SWITCH_ENTITY =
        ENTITIES.register("effect_switch", () -> new BlockEntityType<>(PoweredSwitchEntity::new, STROBE_SWITCH.get(), FOG_SWITCH.get(), BLACKOUT_SWITCH.get(), EFFECT_PANEL.get(), STAGE_PANEL.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DiscShelfEntity>> SHELF_ENTITY =
        ENTITIES.register("disc_shelf", () -> new BlockEntityType<>(DiscShelfEntity::new, DISC_SHELF.get()));

    /** Creative tabs for lighting, control, media, rigging, and fluids. */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    static {
        // Tab registrations are queued during class initialisation, but each builder supplier runs
        // only when the tab registry fires. The icon supplier and displayItems resolve item
        // holders later still, when the icon or the contents are built. The order of accept calls
        // is the order shown in the tab.
        TABS.register("lights",
            () -> net.minecraft.world.item.CreativeModeTab.builder().title(Component.translatable("tab.clublights.lights"))
                .icon(() -> HEAD_ITEM.get().getDefaultInstance()).displayItems((parameters, output) -> {
                    output.accept(HEAD_ITEM.get());
                    output.accept(SPOT_ITEM.get());
                    output.accept(BAR_ITEM.get());
                    output.accept(LASER_ITEM.get());
                    output.accept(FLOOR_ITEM.get());
                    output.accept(FOG_FLOOR_ITEM.get());
                    output.accept(FOG_ITEM.get());
                    output.accept(CO2_ITEM.get());
                    output.accept(FIRE_ITEM.get());
                }).build());

        TABS.register("control",
            () -> net.minecraft.world.item.CreativeModeTab.builder().title(Component.translatable("tab.clublights.control"))
                .icon(() -> DESK_ITEM.get().getDefaultInstance()).displayItems((parameters, output) -> {
                    output.accept(DESK_ITEM.get());
                    output.accept(MOTOR_DESK_ITEM.get());
                    output.accept(EFFECT_PANEL_ITEM.get());
                    output.accept(STAGE_PANEL_ITEM.get());
                    output.accept(MOTOR_SWITCH_ITEM.get());
                    output.accept(STROBE_SWITCH_ITEM.get());
                    output.accept(FOG_SWITCH_ITEM.get());
                    output.accept(BLACKOUT_SWITCH_ITEM.get());
                    output.accept(FLOOR_CONTROLLER_ITEM.get());
                    output.accept(GUIDE_BOOK.get());
                    output.accept(ADDRESS_TOOL.get());
                }).build());

        TABS.register("media",
            () -> net.minecraft.world.item.CreativeModeTab.builder().title(Component.translatable("tab.clublights.media"))
                .icon(() -> MUSIC_DESK_ITEM.get().getDefaultInstance()).displayItems((parameters, output) -> {
                    output.accept(MUSIC_DESK_ITEM.get());
                    output.accept(PA_ITEM.get());
                    output.accept(SUB_ITEM.get());
                    output.accept(ARRAY3_ITEM.get());
                    output.accept(ARRAY5_ITEM.get());
                    output.accept(ARRAY7_ITEM.get());
                    output.accept(ARRAY10_ITEM.get());
                    // These holders live in VideoContent, which the constructor hands the mod bus.
                    // They resolve the same way as this class's holders.
                    output.accept(VideoContent.PANEL_ITEM.get());
                    output.accept(VideoContent.RECEIVER_ITEM.get());
                    output.accept(VideoContent.DESK_ITEM.get());
                    output.accept(DISC_SHELF_ITEM.get());
                    output.accept(DISC_CASE.get());
                    output.accept(BLANK_MACHINE_ITEM.get());
                    output.accept(PRESS_ITEM.get());
                    output.accept(BLANK.get());
                    output.accept(CUSTOM_DISC.get());
                }).build());

        TABS.register("rigging",
            () -> net.minecraft.world.item.CreativeModeTab.builder().title(Component.translatable("tab.clublights.rigging"))
                .icon(() -> TRUSS_ITEM.get().getDefaultInstance()).displayItems((parameters, output) -> {
                    output.accept(TRUSS_ITEM.get());
                    output.accept(HOIST_ITEM.get());
                    output.accept(GENERATOR_ITEM.get());
                    output.accept(BATTERY_ITEM.get());
                    output.accept(POWER_CABLE.get());
                    output.accept(DMX_CABLE.get());
                    output.accept(AUDIO_CABLE.get());
                    // The HDMI item also comes from VideoContent and sits with the other cables in
                    // rigging.
                    output.accept(VideoContent.HDMI.get());
                    output.accept(CABLE_TOOL.get());
                }).build());

        TABS.register("fluids",
            () -> net.minecraft.world.item.CreativeModeTab.builder().title(Component.translatable("tab.clublights.fluids"))
                .icon(() -> PlantContent.ITEM.get().getDefaultInstance()).displayItems((parameters, output) -> {
                    output.accept(PlantContent.ITEM.get());
                    output.accept(PlantContent.FILTER.get());
                    output.accept(FogFluids.CAN5.get());
                    output.accept(FogFluids.CAN10.get());
                    // Adds every canister in PlantContent.WATER in list order.
                    for (DeferredItem<WaterCanisterItem> can : PlantContent.WATER) output.accept(can.get());
                    // Runs three indices, each adding a filled 5 stack and then a filled 10 stack.
                    // That gives filled(5,0), filled(10,0), filled(5,1), filled(10,1),
                    // filled(5,2), filled(10,2): six stacks after the water canisters.
                    for (int i = 0; i < 3; i++) {
                        output.accept(FogFluids.filled(5, i));
                        output.accept(FogFluids.filled(10, i));
                    }
                }).build());
    }

    /** Registers config, registries, GameTests, and event listeners. */
    public ClubLights(IEventBus bus, ModContainer container) {
        // SERVER config files belong to each world and load when a server starts, so
        // FogSettings.SPEC values are only ready from then on.
        container.registerConfig(ModConfig.Type.SERVER, FogSettings.SPEC);
        // Companion content classes receive the mod bus for their own setup. The tabs above read
        // holders from PlantContent, VideoContent and FogFluids.
        PlantContent.init(bus);
        VideoContent.init(bus);
        FogFluids.register(bus);
        // addListener with a method reference takes the event type from the method's parameter.
        // Listeners on bus receive mod lifecycle and registration events; those on
        // NeoForge.EVENT_BUS receive game events.
        bus.addListener(ConsoleControl::register);
        bus.addListener(AddressSelection::register);
        // The address tool hooks, intercept and protect, both listen on the game bus.
        NeoForge.EVENT_BUS.addListener(AddressTool::intercept);
        NeoForge.EVENT_BUS.addListener(AddressTool::protect);
        NeoForge.EVENT_BUS.addListener(ShowBackups::starting);
        NeoForge.EVENT_BUS.addListener(ShowData::tick);
        // Chunk load and unload are paired on the game bus so Infrastructure sees both edges of a
        // chunk's lifetime.
        NeoForge.EVENT_BUS.addListener(Infrastructure::chunkLoaded);
        NeoForge.EVENT_BUS.addListener(Infrastructure::chunkUnloaded);
        // GameTest registration listeners go on the mod bus, interleaved with content listeners.
        bus.addListener(InfrastructureGameTests::registerStability);
        NeoForge.EVENT_BUS.addListener(DiscShelfBlock::intercept);
        bus.addListener(ConsoleResumeTests::register);
        bus.addListener(ReleasePolishTests::register);
        bus.addListener(PowerOptimizationTests::register);
        bus.addListener(InfrastructureGameTests::register);
        // The capabilities listener is on the mod bus.
        bus.addListener(Infrastructure::capabilities);
        bus.addListener(InfrastructureControl::register);
        // RigDeviceUpdates, ShowUpdates and MusicBus each pair a mod-bus register listener with a
        // game-bus tick listener.
        bus.addListener(RigDeviceUpdates::register);
        NeoForge.EVENT_BUS.addListener(RigDeviceUpdates::tick);
        bus.addListener(ShowUpdates::register);
        NeoForge.EVENT_BUS.addListener(ShowUpdates::tick);
        bus.addListener(MixControl::register);
        NeoForge.EVENT_BUS.addListener(EffectSwitch::intercept);
        bus.addListener(SwitchControl::register);
        bus.addListener(AutoControl::register);
        bus.addListener(MusicBus::register);
        bus.addListener(MediaServer::register);
        // MediaServer pairs a mod-bus register listener with game-bus tick, logout and stopping
        // listeners.
        NeoForge.EVENT_BUS.addListener(MediaServer::tick);
        NeoForge.EVENT_BUS.addListener(MediaServer::logout);
        NeoForge.EVENT_BUS.addListener(MediaServer::stopping);
        NeoForge.EVENT_BUS.addListener(MusicBus::tick);
        bus.addListener(MotorGameTests::register);
        bus.addListener(MotorControl::register);
        // MotorBlock adds protect and reserveHome hooks on the game bus.
        NeoForge.EVENT_BUS.addListener(MotorBlock::protect);
        NeoForge.EVENT_BUS.addListener(MotorBlock::reserveHome);
        // The registers are attached after the listeners. The order of these calls does not set
        // registry order, because the loader fires registry events in its own fixed sequence.
        RIG_ENTITIES.register(bus);
        MENUS.register(bus);
        PARTICLES.register(bus);
        // Without BLOCKS and ITEMS attached, every DeferredBlock and DeferredItem above stays
        // unbound and its get() fails.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        // TABS must be attached as well, or the five tabs from the static block never appear.
        TABS.register(bus);
        // Commands and truss climbing are game-bus listeners added after the registers. Position
        // among listeners for different events has no effect.
        NeoForge.EVENT_BUS.addListener(ClubCommands::register);
        NeoForge.EVENT_BUS.addListener(TrussBlock::climb);
    }
}
