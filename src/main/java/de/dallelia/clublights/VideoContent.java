/*
 * Registers the three video blocks, their block items, a cable item and one block entity type
 * shared by all three blocks, then wires up the listeners they need. The blocks share one
 * VideoBlock class and differ only by the int passed to its constructor, which the energy
 * capability later reads back through kind().
 */
package de.dallelia.clublights;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class VideoContent {
    /**
     * All three blocks have the same properties: strength 2, no occlusion, and PushReaction.BLOCK
     * so pistons cannot move them.
     */
    public static final DeferredBlock<VideoBlock> PANEL = ClubLights.BLOCKS.registerBlock("video_panel",
            p -> new VideoBlock(p, 0), p -> p.strength(2.0F).noOcclusion().pushReaction(PushReaction.BLOCK));
    public static final DeferredBlock<VideoBlock> RECEIVER = ClubLights.BLOCKS.registerBlock("video_receiver",
            p -> new VideoBlock(p, 1), p -> p.strength(2.0F).noOcclusion().pushReaction(PushReaction.BLOCK));
    public static final DeferredBlock<VideoBlock> DESK = ClubLights.BLOCKS.registerBlock("video_desk",
            p -> new VideoBlock(p, 2), p -> p.strength(2.0F).noOcclusion().pushReaction(PushReaction.BLOCK));

    public static final DeferredItem<BlockItem> PANEL_ITEM = ClubLights.ITEMS.registerSimpleBlockItem(PANEL);
    public static final DeferredItem<BlockItem> RECEIVER_ITEM = ClubLights.ITEMS.registerSimpleBlockItem(RECEIVER);
    public static final DeferredItem<BlockItem> DESK_ITEM = ClubLights.ITEMS.registerSimpleBlockItem(DESK);
    public static final DeferredItem<CablePartItem> HDMI = ClubLights.ITEMS.registerItem("hdmi_cable", p -> new CablePartItem(p, 5));

    /**
     * The supplier calls get() on the three blocks, so it can only run after block registration
     * has filled them.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VideoEntity>> ENTITY = ClubLights.ENTITIES.register(
            "video", () -> new BlockEntityType<>(VideoEntity::new, PANEL.get(), RECEIVER.get(), DESK.get()));

    public static void init(IEventBus bus) {
        bus.addListener(VideoPacket::register);
        bus.addListener(VideoTests::register);
        // The side argument is ignored, so a receiver or desk gives the same power handler on
        // every face.
        bus.addListener((RegisterCapabilitiesEvent e) -> e.registerBlockEntity(Capabilities.Energy.BLOCK, ENTITY.get(), (video, side) -> {
            // Panels (kind 0) expose no energy handler
            return video.kind() == 0 ? null : video.power;
        }));
        // These three go on the game event bus, while the listeners above go on the mod bus passed
        // in.
        NeoForge.EVENT_BUS.addListener(VideoServer::tick);
        NeoForge.EVENT_BUS.addListener(VideoServer::logout);
        NeoForge.EVENT_BUS.addListener(VideoServer::stop);
    }
}
