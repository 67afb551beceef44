/*
 * Client-to-server payload for pressing a switch or panel key. The handler validates the press and
 * maps the action to a kind: 0 strobe, 1 fog, 2 blackout, 3 CO2, 4 fire. The `toggle` methods
 * resolve the network, through the desk wiring when infrastructure is enabled, and expand it to
 * existing target universes. They then flip the override or switch group, refresh indicators and
 * report to the player's overlay. Rule violations are thrown as `IllegalArgumentException` and
 * shown as overlay text.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record SwitchControl(BlockPos pos, int action, String network, String names) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SwitchControl> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("clublights", "switch_control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SwitchControl> CODEC = new StreamCodec<>() {
        @Override
        public SwitchControl decode(RegistryFriendlyByteBuf buffer) {
            // Decoding must read the fields in the same order `encode` writes them. Strings longer
            // than 24 or 2048 characters are rejected.
            return new SwitchControl(buffer.readBlockPos(), buffer.readVarInt(), buffer.readUtf(24), buffer.readUtf(2048));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, SwitchControl data) {
            buffer.writeBlockPos(data.pos);
            buffer.writeVarInt(data.action);
            buffer.writeUtf(data.network, 24);
            buffer.writeUtf(data.names, 2048);
        }
    };

    @Override
    public CustomPacketPayload.Type<SwitchControl> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("switch1").playToServer(TYPE, CODEC, (data, context) -> {
            // Silently ignores spectators, actions outside 0..7, players more than 8 blocks from
            // the block centre (64 = 8²), unloaded chunks and blocks that are not an
            // `EffectSwitch`.
            if (!(context.player() instanceof ServerPlayer player) || player.isSpectator() || data.action < 0 || data.action > 7 || player.distanceToSqr(data.pos.getX() + 0.5, data.pos.getY() + 0.5, data.pos.getZ() + 0.5) > 64.0 || !player.level().hasChunkAt(data.pos) || !(player.level().getBlockState(data.pos).getBlock() instanceof EffectSwitch)) return;
            ServerLevel level = player.level();
            try {
                SwitchData.get(level);
                boolean stage = level.getBlockState(data.pos).is(ClubLights.STAGE_PANEL.get());
                if (stage) {
                    // Stage panels accept only 6 and 7, which become kinds 3 (CO2) and 4 (fire).
                    if (data.action < 6 || data.action > 7) throw new IllegalArgumentException("CO2 / Fire waehlen.");
                    toggle(level, data.pos, player, data.action - 3);
                } else if (level.getBlockState(data.pos).is(ClubLights.EFFECT_PANEL.get())) {
                    // Effect panel keys 3..7 map to kinds 0..4 by subtracting 3.
                    if (data.action < 3 || data.action > 7) throw new IllegalArgumentException("Taste auf dem Effektpanel waehlen.");
                    toggle(level, data.pos, player, data.action - 3);
                } else {
                    // Plain switches accept only action 0 and take their kind from the block type.
                    if (data.action != 0) throw new IllegalArgumentException("Taster mit Kabelwerkzeug patchen.");
                    toggle(level, data.pos, player);
                }
            } catch (IllegalArgumentException error) {
                player.sendOverlayMessage(ClubText.component(error.getMessage()));
            }
        });
    }

    public static void toggle(ServerLevel level, BlockPos pos, Player interacting) {
        // Blackout switches give kind 2 and fog switches kind 1. Every other switch falls to
        // strobe (0).
        toggle(level, pos, interacting, level.getBlockState(pos).is(ClubLights.BLACKOUT_SWITCH.get()) ? 2 : level.getBlockState(pos).is(ClubLights.FOG_SWITCH.get()) ? 1 : 0);
    }

    public static void toggle(ServerLevel level, BlockPos pos, Player interacting, int kind) {
        SwitchData data = SwitchData.get(level);
        String network = data.network(level, pos);
        // With infrastructure enabled, the switch must be powered and wired to exactly one desk.
        // The network is then replaced by the universe computed from that desk's scope and the
        // switch's power universe.
        if (Infrastructure.enabled(level)) {
            if (!(level.getBlockEntity(pos) instanceof PoweredSwitchEntity powered) || !powered.power.powered) throw new IllegalArgumentException("Taster braucht Strom.");
            List<DeskEntity> desks = Infrastructure.desks(level, pos, powered.power.lane);
            if (desks.size() != 1) throw new IllegalArgumentException("Taster mit genau einem Lichtpult verbinden.");
            network = Infrastructure.universe(Infrastructure.scope(level, desks.getFirst().getBlockPos()), powered.power.universe);
        }
        // The stored binding is rewritten only when the resolved universe exists and differs from
        // the current binding.
        if (Infrastructure.enabled(level) && !network.isEmpty() && LightingData.get(level).get(network) != null && !data.network(level, pos).equals(network)) data.bind(level, pos, network);
        if (network.isEmpty()) throw new IllegalArgumentException("Zuerst Shift-Rechtsklick: DMX-Netzwerk einstellen.");
        List<String> targets = targets(level, pos, network);
        if (targets.isEmpty()) throw new IllegalArgumentException("Keine vorhandenen Universen im Bereich.");
        // From here on the first existing target is used, so binding and messages may name a
        // different universe than the one requested.
        network = targets.getFirst();
        if (kind == 3 || kind == 4) {
            // CO2 sets the block's `ON` property and fire sets its `FOG` property. This branch
            // returns before any binding.
            boolean on = StageOverrides.get(level).toggle(targets, kind == 4);
            BlockState state = level.getBlockState(pos);
            level.setBlock(pos, state.setValue(kind == 3 ? EffectSwitch.ON : EffectSwitch.FOG, on), Block.UPDATE_ALL);
            interacting.sendOverlayMessage(Component.literal((kind == 3 ? "CO2" : "Fire") + " " + (on ? "ON" : "OFF")));
            return;
        }
        if (!data.network(level, pos).equals(network)) data.bind(level, pos, network);
        if (kind == 2) {
            boolean blackout = data.blackoutGroup(network, targets);
            for (String target : targets) data.refreshIndicators(level, target);
            interacting.sendOverlayMessage(ClubText.component("BLACKOUT " + (blackout ? "AN" : "AUS") + " / " + network));
            return;
        }
        boolean fog = kind == 1;
        var automate = SoundToLight.get(level).settings(network);
        // Automation counts as active when the floor effect is enabled for the original floor
        // network, or when sound-to-light has fog (for fog) or strobe (for strobe) switched on.
        boolean autoFog = FloorData.get(level).effectEnabled(Infrastructure.originalFloorNetwork(level, network), fog) || automate != null && (fog ? automate.fog() : automate.strobe());
        boolean enabled = data.toggleGroup(network, targets, fog, autoFog);
        if (fog) {
            List<FogEntity> machines = FogEntity.machines(level, targets);
            boolean mayEmit = !machines.isEmpty() && machines.stream().noneMatch(machine -> machine.cycle.output > 0);
            // If the toggle left fog off while machines exist and none has output, the group is
            // toggled again with automation false and that result is used.
            if (!enabled && mayEmit) enabled = data.toggleGroup(network, targets, true, false);
            if (enabled) for (FogEntity machine : machines) machine.trigger();
        }
        for (String target : targets) data.refreshIndicators(level, target);
        interacting.sendOverlayMessage(ClubText.component((fog ? "Nebel" : "Strobe") + " " + (enabled ? "AN" : "AUS") + " / " + network));
    }

    public static List<String> targets(ServerLevel level, BlockPos pos, String fallback) {
        // Range mode applies only when `rangeStart` is above 0. It checks channels
        // `rangeStart`..`rangeEnd` inclusive, so 3..5 tests three universes. An end below the
        // start yields an empty list.
        if (level.getBlockEntity(pos) instanceof PoweredSwitchEntity powered && powered.rangeStart > 0) {
            List<DeskEntity> desks = Infrastructure.desks(level, pos, powered.power.lane);
            if (desks.size() != 1) throw new IllegalArgumentException("Taster mit genau einem Lichtpult verbinden.");
            String scope = Infrastructure.scope(level, desks.getFirst().getBlockPos());
            var result = new ArrayList<String>();
            for (int channel = powered.rangeStart; channel <= powered.rangeEnd; channel++) {
                String network = Infrastructure.universe(scope, channel);
                if (LightingData.get(level).get(network) != null) result.add(network);
            }
            return List.copyOf(result);
        }
        // Without a range, the targets are the fallback's related networks that exist in the
        // lighting data.
        return Infrastructure.related(level, fallback).stream().filter(network -> LightingData.get(level).get(network) != null).toList();
    }

    public static void blackout(ServerLevel level, String network) {
        // Toggles blackout for every existing related network by name. It throws when the named
        // network itself does not exist.
        if (LightingData.get(level).get(network) == null) throw new IllegalArgumentException("DMX-Netzwerk existiert nicht.");
        List<String> targets = Infrastructure.related(level, network).stream().filter(value -> LightingData.get(level).get(value) != null).toList();
        SwitchData.get(level).blackoutGroup(network, targets);
        for (String target : targets) SwitchData.get(level).refreshIndicators(level, target);
    }

    public static boolean blackout(String network, SwitchData switches, LightingData lighting) {
        if (lighting.get(network) == null) throw new IllegalArgumentException("DMX-Netzwerk existiert nicht.");
        // Toggles blackout for the single network in the supplied switch data and returns the
        // resulting state.
        return switches.toggleBlackout(network);
    }
}
