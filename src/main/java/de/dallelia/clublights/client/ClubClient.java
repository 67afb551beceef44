/*
 * Client-side setup for the clublights mod. The constructor adds the config screen, menu screens,
 * particle providers, renderers and other client classes' registration hooks to the mod bus. It
 * adds tick, frame and player-interaction handlers to the NeoForge game bus. Each interaction
 * handler first checks that the level is client-side. It then looks at the clicked block, block
 * entity or rig part and at the held item, and either opens a screen or sends a packet to the
 * server. A handler that acts cancels the event so the normal use does not also run; an early
 * return lets the click pass on unchanged.
 */
package de.dallelia.clublights.client;

import de.dallelia.clublights.AddressSelection;
import de.dallelia.clublights.AddressTool;
import de.dallelia.clublights.AudioBlock;
import de.dallelia.clublights.AudioDeviceEntity;
import de.dallelia.clublights.CablePartItem;
import de.dallelia.clublights.CableTool;
import de.dallelia.clublights.ClubLights;
import de.dallelia.clublights.ConduitEntity;
import de.dallelia.clublights.DeskBlock;
import de.dallelia.clublights.DeskEntity;
import de.dallelia.clublights.DiscShelfBlock;
import de.dallelia.clublights.DiscStorageMenu;
import de.dallelia.clublights.EffectSwitch;
import de.dallelia.clublights.FabricationMenu;
import de.dallelia.clublights.FluidPlantMenu;
import de.dallelia.clublights.FogEntity;
import de.dallelia.clublights.FogMachineMenu;
import de.dallelia.clublights.GeneratorMenu;
import de.dallelia.clublights.HeadEntity;
import de.dallelia.clublights.MotorEntity;
import de.dallelia.clublights.MusicDeskBlock;
import de.dallelia.clublights.MusicDeskEntity;
import de.dallelia.clublights.MusicDeskMenu;
import de.dallelia.clublights.PlantContent;
import de.dallelia.clublights.PoweredSwitchEntity;
import de.dallelia.clublights.RigPartEntity;
import de.dallelia.clublights.RigRuntime;
import de.dallelia.clublights.SwitchControl;
import de.dallelia.clublights.UtilityEntity;
import de.dallelia.clublights.VideoContent;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * dist = CLIENT makes NeoForge load this entry point only on the physical client, so the screen
 * and renderer classes it references are never touched on a dedicated server.
 */
@Mod(value = "clublights", dist = Dist.CLIENT)
public final class ClubClient {

    /**
     * NeoForge builds this with the mod's own event bus. Registration events (screens, particles,
     * renderers) are only posted there. Per-tick, per-frame and player interaction events come
     * through NeoForge.EVENT_BUS. A listener added to the wrong bus never fires.
     */
    public ClubClient(final IEventBus bus, final ModContainer container) {
        // Lets the mod's entry in the mods list open NeoForge's generic ConfigurationScreen.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Maps each menu type to the screen the client builds when the server opens that menu; a
        // menu type left out here would have no screen on the client.
        bus.addListener((RegisterMenuScreensEvent e) -> {
            e.register(PlantContent.MENU.get(), (menu, inventory, title) -> new FluidPlantScreen(menu, inventory, title));
            e.register(ClubLights.FOG_MENU.get(), (menu, inventory, title) -> new FogMachineScreen(menu, inventory, title));
            e.register(ClubLights.MUSIC_MENU.get(), (menu, inventory, title) -> new MusicDeskScreen(menu, inventory, title));
            e.register(ClubLights.STORAGE_MENU.get(), (menu, inventory, title) -> new DiscStorageScreen(menu, inventory, title));
            e.register(ClubLights.GENERATOR_MENU.get(), (menu, inventory, title) -> new GeneratorScreen(menu, inventory, title));
            e.register(ClubLights.FABRICATION_MENU.get(), (menu, inventory, title) -> new FabricationScreen(menu, inventory, title));
        });
        bus.addListener(InfrastructureScreen::register);
        bus.addListener(ClubClient::particles);
        bus.addListener(ClubClient::renderers);
        bus.addListener(ConsoleClient::register);
        bus.addListener(ShowUpdateClient::register);
        bus.addListener(MusicClient::register);
        bus.addListener(MediaClient::register);
        bus.addListener(VideoClient::register);
        // From here on, listeners go to the game bus, where tick and frame events are posted.
        NeoForge.EVENT_BUS.addListener(VideoClient::tick);
        NeoForge.EVENT_BUS.addListener(MediaClient::tick);
        bus.addListener(MusicClient::reload);
        NeoForge.EVENT_BUS.addListener(MusicClient::tick);
        NeoForge.EVENT_BUS.addListener(EffectsConfig::frame);
        NeoForge.EVENT_BUS.addListener(ClubClient::guide);
        NeoForge.EVENT_BUS.addListener(ClubClient::interact);
        NeoForge.EVENT_BUS.addListener(ClubClient::selectAddress);
        NeoForge.EVENT_BUS.addListener(ClubClient::rigInteract);
    }

    /**
     * Right-clicks on rig part entities are routed by the object RigRuntime.entity returns for the
     * part's source(). A FogEntity returns without cancelling. Audio devices get MusicScreen and
     * heads get InfrastructureScreen. A conduit gets InfrastructureScreen only while a CableTool
     * is in the main hand. Off-hand events are ignored, so one click never opens two screens.
     */
    static void rigInteract(final PlayerInteractEvent.EntityInteract e) {
        if (!e.getLevel().isClientSide() || e.getHand() != InteractionHand.MAIN_HAND
                || !(e.getTarget() instanceof RigPartEntity part)) {
            return;
        }
        var entity = RigRuntime.entity(e.getLevel(), part.source());
        if (entity instanceof FogEntity) {
            return;
        } else if (entity instanceof AudioDeviceEntity audio) {
            net.minecraft.client.Minecraft.getInstance().gui.setScreen(new MusicScreen(audio));
        } else if (entity instanceof HeadEntity h) {
            net.minecraft.client.Minecraft.getInstance().gui.setScreen(new InfrastructureScreen(h));
        } else if (entity instanceof ConduitEntity && e.getEntity().getMainHandItem().getItem() instanceof CableTool) {
            net.minecraft.client.Minecraft.getInstance().gui.setScreen(new InfrastructureScreen(entity));
        } else {
            return;
        }
        // Reached only after a screen was opened; cancelling stops the normal entity interaction,
        // and SUCCESS marks the click as handled.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Any right-click with the guide book stack opens GuideScreen. There is no hand check, so it
     * works from either hand.
     */
    static void guide(final PlayerInteractEvent.RightClickItem e) {
        if (!e.getLevel().isClientSide() || !e.getItemStack().is(ClubLights.GUIDE_BOOK.get())) {
            return;
        }
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(new GuideScreen());
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * With an AddressTool in the main hand, left-clicking a block never breaks or hits it, because
     * every action is cancelled.
     */
    static void selectAddress(final PlayerInteractEvent.LeftClickBlock e) {
        if (!e.getLevel().isClientSide() || !(e.getEntity().getMainHandItem().getItem() instanceof AddressTool)) {
            return;
        }
        e.setCanceled(true);
        // The selection packet goes out only on START, so holding the button and the later actions
        // of the same click do not send it again.
        if (e.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            ClientPacketDistributor.sendToServer(new AddressSelection(e.getPos()));
        }
    }

    /**
     * The three FOG_PARTICLES types share one provider class and differ only by scale: index 0
     * gets 1.0, index 1 gets 0.75 and index 2 gets 1.25.
     */
    static void particles(final RegisterParticleProvidersEvent e) {
        for (int i = 0; i < 3; i++) {
            // scale is a fresh final local in each pass, so each lambda captures its own value
            // rather than the last one.
            final double scale = i == 1 ? 0.75D : i == 2 ? 1.25D : 1.0D;
            e.registerSpriteSet(ClubLights.FOG_PARTICLES.get(i).get(),
                    sprites -> new MachineFogParticle.Provider(sprites, scale));
        }
        e.registerSpriteSet(ClubLights.CO2_VAPOR.get(), Co2Particle.Provider::new);
        e.registerSpriteSet(ClubLights.GROUND_FOG.get(), GroundFogParticle.Provider::new);
    }

    /**
     * Block entity renderers here ignore the context. The rig part entity renderer is built
     * through its constructor reference, which takes the context. DESK, MUSIC_DESK and UTILITY
     * share ConsoleRenderer, with its type argument inferred per entity type.
     */
    static void renderers(final EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(VideoContent.ENTITY.get(), ctx -> new VideoRenderer());
        e.registerBlockEntityRenderer(PlantContent.ENTITY.get(), ctx -> new FluidPlantRenderer());
        e.registerBlockEntityRenderer(ClubLights.STAGE_EFFECT_ENTITY.get(), ctx -> new StageEffectRenderer());
        e.registerEntityRenderer(ClubLights.RIG_PART.get(), RigPartRenderer::new);
        e.registerBlockEntityRenderer(ClubLights.MOTOR_ENTITY.get(), ctx -> new MotorRenderer());
        e.registerBlockEntityRenderer(ClubLights.FOG_ENTITY.get(), ctx -> new FogMachineRenderer());
        e.registerBlockEntityRenderer(ClubLights.SWITCH_ENTITY.get(), ctx -> new FogIndicatorRenderer());
        e.registerBlockEntityRenderer(ClubLights.SHELF_ENTITY.get(), ctx -> new RecordRenderer<>());
        e.registerBlockEntityRenderer(ClubLights.DESK_ENTITY.get(), ctx -> new ConsoleRenderer<>());
        e.registerBlockEntityRenderer(ClubLights.MUSIC_DESK_ENTITY.get(), ctx -> new ConsoleRenderer<>());
        e.registerBlockEntityRenderer(ClubLights.UTILITY_ENTITY.get(), ctx -> new ConsoleRenderer<>());
        e.registerBlockEntityRenderer(ClubLights.CONDUIT_ENTITY.get(), ctx -> new ConduitRenderer());
        e.registerBlockEntityRenderer(ClubLights.SPEAKER_ENTITY.get(), ctx -> new LineArrayRenderer());
        e.registerBlockEntityRenderer(ClubLights.BAR_ENTITY.get(), ctx -> new BarRenderer());
        e.registerBlockEntityRenderer(ClubLights.FLOOR_ENTITY.get(), ctx -> new FloorRenderer());
        e.registerBlockEntityRenderer(ClubLights.LASER_ENTITY.get(), ctx -> new LaserRenderer());
        e.registerBlockEntityRenderer(ClubLights.HEAD_ENTITY.get(), ctx -> new HeadRenderer());
    }

    /**
     * Decides what a main-hand right-click on a block does on the client. The checks run in a
     * fixed order, and each early return without cancelling leaves the click to the block's or
     * item's normal handling. Reordering them changes which screen, if any, a given block and held
     * item produce.
     */
    static void interact(final PlayerInteractEvent.RightClickBlock e) {
        if (!e.getLevel().isClientSide() || e.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // Disc shelves are always left to their own block handling.
        if (e.getLevel().getBlockState(e.getPos()).getBlock() instanceof DiscShelfBlock) {
            return;
        }
        // A motor opens a screen only when the held item is neither a BlockItem nor a
        // CablePartItem, so blocks and cable parts can still be placed against it.
        if (e.getLevel().getBlockEntity(e.getPos()) instanceof MotorEntity m
                && !(e.getEntity().getMainHandItem().getItem() instanceof net.minecraft.world.item.BlockItem)
                && !(e.getEntity().getMainHandItem().getItem() instanceof CablePartItem)) {
            // A kind 2 motor needs sneaking; it then opens MotorPanelScreen, while every other
            // kind opens MotorScreen.
            if (m.kind() == 2 && !e.getEntity().isShiftKeyDown()) {
                return;
            }
            net.minecraft.client.Minecraft.getInstance().gui
                    .setScreen(m.kind() == 2 ? new MotorPanelScreen(m) : new MotorScreen(m));
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        final var held = e.getEntity().getMainHandItem();
        // Address tools and cable parts fall through to their own item use.
        if (held.getItem() instanceof AddressTool) {
            return;
        }
        if (held.getItem() instanceof CablePartItem) {
            return;
        }
        // The cable tool only acts while sneaking, so every later check with tool true also
        // implies sneaking.
        final boolean tool = held.getItem() instanceof CableTool;
        if (tool && !e.getEntity().isShiftKeyDown()) {
            return;
        }
        // Effect switches without the cable tool: sneaking on a PoweredSwitchEntity opens its
        // infrastructure screen; otherwise a SwitchControl packet is sent.
        if (e.getLevel().getBlockState(e.getPos()).getBlock() instanceof EffectSwitch && !tool) {
            if (e.getEntity().isShiftKeyDown()
                    && e.getLevel().getBlockEntity(e.getPos()) instanceof PoweredSwitchEntity sw) {
                net.minecraft.client.Minecraft.getInstance().gui.setScreen(new InfrastructureScreen(sw));
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            // The button code is 6 plus EffectSwitch.button on a stage panel, 3 plus it on an
            // effect panel, and 0 on any other switch. For example, button 1 on a stage panel
            // sends 7. The two string fields go out empty.
            ClientPacketDistributor.sendToServer(new SwitchControl(e.getPos(),
                    e.getLevel().getBlockState(e.getPos()).is(ClubLights.STAGE_PANEL.get())
                            ? 6
                            + EffectSwitch.button(e.getLevel().getBlockState(e.getPos()), e.getHitVec())
                            : e.getLevel().getBlockState(e.getPos()).is(ClubLights.EFFECT_PANEL.get())
                                    ? 3 + EffectSwitch.button(e.getLevel().getBlockState(e.getPos()), e.getHitVec())
                                    : 0, "", ""));
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // Fog machines without the tool are left to their own handling.
        if (e.getLevel().getBlockEntity(e.getPos()) instanceof FogEntity && !tool) {
            return;
        }
        // Sneaking without the tool passes through from here on.
        if (e.getEntity().isShiftKeyDown() && !tool) {
            return;
        }
        // Multi-block desks and audio blocks are resolved to the position DeskBlock.center,
        // MusicDeskBlock.center or AudioBlock.base returns, so every lookup below uses that
        // position instead of the clicked part.
        var pos = e.getPos();
        final var state = e.getLevel().getBlockState(pos);
        if (state.getBlock() instanceof DeskBlock) {
            pos = DeskBlock.center(pos, state);
        }
        if (state.getBlock() instanceof de.dallelia.clublights.MusicDeskBlock) {
            pos = MusicDeskBlock.center(pos, state);
        }
        if (state.getBlock() instanceof de.dallelia.clublights.AudioBlock) {
            pos = AudioBlock.base(pos, state);
        }
        final var device = e.getLevel().getBlockEntity(pos);
        // Utility entities of kind 2 or lower pass through unless the tool is held.
        if (device instanceof UtilityEntity u && u.kind() <= 2 && !tool) {
            return;
        }
        // Any block entity with the sneaking cable tool, or a higher-kind utility entity, opens
        // InfrastructureScreen for the resolved device.
        if (device != null && (tool || device instanceof UtilityEntity)) {
            net.minecraft.client.Minecraft.getInstance().gui.setScreen(new InfrastructureScreen(device));
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // For non-audio devices, a DeskEntity opens DeskScreen when ready() and ConsoleOffScreen
        // otherwise; other heads open InfrastructureScreen. Anything else returns without
        // cancelling.
        if (!(e.getLevel().getBlockEntity(pos) instanceof AudioDeviceEntity audio)) {
            if (e.getLevel().getBlockEntity(pos) instanceof HeadEntity h) {
                net.minecraft.client.Minecraft.getInstance().gui
                        .setScreen(h instanceof DeskEntity desk
                                ? desk.ready() ? new DeskScreen(desk) : new ConsoleOffScreen(desk)
                                : new InfrastructureScreen(h));
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        // Music desks are audio devices but are left to their own handling; every other audio
        // device opens MusicScreen.
        if (audio instanceof MusicDeskEntity) {
            return;
        }
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(new MusicScreen(audio));
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }
}
