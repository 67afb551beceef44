/*
 * Registers the operator-only admin commands: two /clublights trees for the fog mode and the
 * analysis thread count, and the /club tree for networks, DMX channels, fixture heads, light
 * desks, presets, scenes and attributes, which FloorCommands and ShowCommands extend further. Most
 * /club handlers go through run. For commands outside a fixed exemption list, run first suspends
 * sound-to-light, the floor network and any running show for the named network. It then runs the
 * action, marks the network changed and reports OK. Handlers report user errors as
 * IllegalArgumentException, which run turns into a command error with the same message.
 */
package de.dallelia.clublights;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.IOException;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /club und /clublights Befehle für den Administratorbetrieb. */
public final class ClubCommands {
    /**
     * A command body that may throw CommandSyntaxException, for example from head or desk when no
     * matching block entity stands at the position.
     */
    @FunctionalInterface interface Action { void run() throws CommandSyntaxException; }

    /**
     * Wraps /club mutations and returns 1 on success. An IllegalArgumentException that escapes the
     * inner catches becomes a CommandSyntaxException, so Brigadier shows its message as a command
     * error.
     */
    static int run(CommandContext<CommandSourceStack> ctx, Action action) throws CommandSyntaxException {
        try {
            // Commands not matched here interrupt automatic control before the action runs. "/club
            // demo main" does not match, so sound-to-light, floor and show playback for "main" are
            // suspended first. "/club blackout main" and "/club scene save main a" match and skip
            // this step.
            if (!ctx.getInput().matches("/?club (show|deskview|deskselect|create|list|blackout|patch|floor)"
                    + " .*|/?club scene (save|delete) .*")) {
                // Brigadier's getString throws IllegalArgumentException when the command has no
                // "network" argument, as with /club values; that case only skips suspension and
                // does not fail the command.
                try {
                    String name = name(ctx);
                    SoundToLight.get(ctx.getSource().getLevel()).suspend(name);
                    FloorData.get(ctx.getSource().getLevel()).suspend(Infrastructure.originalFloorNetwork(
                            ctx.getSource().getLevel(), name));
                    // Stops the show at the overworld's game time rather than the source level's
                    // time.
                    ShowData.get(ctx.getSource().getLevel()).stop(name,
                            ctx.getSource().getServer().overworld().getGameTime(), data(ctx));
                } catch (IllegalArgumentException ignored) {}
            }
            // Runs after suspension. If it throws IllegalArgumentException, the change
            // notification and the OK message are both skipped.
            action.run();
            try {
                // Desk view, desk selection and listing leave the network unmarked; all other
                // commands tell LightingData that the named network changed. Again, a missing
                // "network" argument just skips this step.
                if (!ctx.getInput().matches("/?club (deskview|deskselect|list) .*"))
                    data(ctx).changed(name(ctx));
            } catch (IllegalArgumentException ignored) {}
            ctx.getSource().sendSuccess(() -> ClubText.component("ClubLights: OK"), false);
            return 1;
        } catch (IllegalArgumentException ex) {
            throw new SimpleCommandExceptionType(ClubText.component(ex.getMessage())).create();
        }
    }

    static LightingData data(CommandContext<CommandSourceStack> ctx) {
        return LightingData.get(ctx.getSource().getLevel());
    }

    static String name(CommandContext<CommandSourceStack> ctx) {
        return StringArgumentType.getString(ctx, "network");
    }

    /**
     * getLoadedBlockPos rejects unloaded or out-of-world positions with a syntax error. A loaded
     * block that is not a HeadEntity fails with the "no device here" message.
     */
    static HeadEntity head(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        if (ctx.getSource().getLevel().getBlockEntity(pos) instanceof HeadEntity h) return h;
        throw new SimpleCommandExceptionType(ClubText.component("Hier steht kein ClubLights Geraet.")).create();
    }

    /**
     * Same lookup as head, but it requires a DeskEntity at the position.
     */
    static DeskEntity desk(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        if (ctx.getSource().getLevel().getBlockEntity(pos) instanceof DeskEntity desk) return desk;
        throw new SimpleCommandExceptionType(ClubText.component("Hier steht kein ClubLights Lichtpult.")).create();
    }

    /**
     * Binds a desk to a network and start address, refusing networks that don't exist, and sync
     * pushes the binding out. It is used by deskselect and after the desk level and preset
     * commands have written fixture values.
     */
    static void selectDesk(CommandContext<CommandSourceStack> ctx, DeskEntity desk) {
        if (data(ctx).get(name(ctx)) == null)
            throw new IllegalArgumentException("Netzwerk zuerst erstellen.");
        desk.patch(name(ctx), IntegerArgumentType.getInteger(ctx, "address"));
        desk.sync();
    }

    /**
     * Makes three dispatcher registrations. Brigadier merges the two "clublights" literals into
     * one tree; /club is built separately below.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("clublights").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("fog")
                        .then(Commands.literal("realistic")
                                .executes(ctx -> {
                                    // The query form returns 1 when realistic fog is on and 0 when
                                    // it is off, so command callers can test the result.
                                    boolean mode = FogMode.get(ctx.getSource().getServer()).realistic();
                                    ctx.getSource().sendSuccess(() -> Component.literal("Fog realistic: " + mode), false);
                                    return mode ? 1 : 0;
                                })
                                .then(Commands.argument("enabled", BoolArgumentType.bool()).executes(ctx -> {
                                    boolean mode = BoolArgumentType.getBool(ctx, "enabled");
                                    // The setter broadcasts to other operators (second sendSuccess
                                    // argument true); the query does not.
                                    FogMode.get(ctx.getSource().getServer()).realistic(mode);
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Fog realistic: " + mode + " (saved)"), true);
                                    return 1;
                                })))));
        event.getDispatcher().register(Commands.literal("clublights").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("analysis")
                        .then(Commands.literal("parallel")
                                .executes(ctx -> {
                                    // Returns the configured count as the command result; the
                                    // setter's argument accepts only 1..4.
                                    int count = MediaServer.get(ctx.getSource().getServer()).analysisParallel();
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Analysis parallel: " + count + " (1..4)"), false);
                                    return count;
                                })
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 4))
                                        .executes(ctx -> {
                                            try {
                                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                                // Saving the count can throw IOException. The
                                                // handler then sends a failure message and returns 0
                                                // instead of throwing.
                                                MediaServer.get(ctx.getSource().getServer()).analysisParallel(count);
                                                ctx.getSource().sendSuccess(
                                                        () -> Component.literal("Analysis parallel: " + count), true);
                                                return count;
                                            } catch (IOException ex) {
                                                ctx.getSource().sendFailure(Component.literal(
                                                        "Cannot save analysis settings: " + ex.getMessage()));
                                                return 0;
                                            }
                                        })))));
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("club")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(ctx -> {
                    // The bare /club command only prints this usage text.
                    ctx.getSource().sendSuccess(() -> ClubText.component("ClubLights: /club create <name>, /club list, "
                            + "/club set <netz> <kanal> <wert>, /club demo <netz>, /club stop <netz>, "
                            + "/club blackout <netz>. Rechtsklick auf Moving Head: Bedienung."), false);
                    return 1;
                });
        root.then(Commands.literal("create").then(Commands.argument("network", StringArgumentType.word())
                .executes(ctx -> run(ctx, () -> data(ctx).create(name(ctx))))));
        root.then(Commands.literal("list").executes(ctx -> {
            // list does not go through run, so it neither suspends nor marks any network changed.
            ctx.getSource().sendSuccess(() -> ClubText.component("Netzwerke: " + String.join(", ", data(ctx).names())), false);
            return 1;
        }));
        // Brigadier bounds the channel to 1..Dmx.SIZE and the value to 0..255 while parsing,
        // before data(ctx).channel receives them.
        root.then(Commands.literal("set").then(Commands.argument("network", StringArgumentType.word())
                .then(Commands.argument("channel", IntegerArgumentType.integer(1, Dmx.SIZE))
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 255))
                                .executes(ctx -> run(ctx, () -> data(ctx).channel(name(ctx),
                                        IntegerArgumentType.getInteger(ctx, "channel"),
                                        IntegerArgumentType.getInteger(ctx, "value"))))))));
        // Creates one subtree per verb. demo passes the current level game time as its start, stop
        // passes -1L to the same demo call, and blackout goes to SwitchControl and is exempt from
        // suspension.
        for (String command : new String[]{"demo", "stop", "blackout"}) {
            root.then(Commands.literal(command).then(Commands.argument("network", StringArgumentType.word())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(data(ctx).names(), builder))
                    .executes(ctx -> run(ctx, () -> {
                        if (command.equals("blackout"))
                            SwitchControl.blackout(ctx.getSource().getLevel(), name(ctx));
                        else data(ctx).demo(name(ctx), command.equals("demo")
                                ? ctx.getSource().getLevel().getGameTime() : -1L);
                    }))));
        }
        root.then(Commands.literal("patch").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("network", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(data(ctx).names(), builder))
                        .then(Commands.argument("address", IntegerArgumentType.integer(1, Dmx.SIZE))
                        .executes(ctx -> run(ctx, () -> {
                            // The network is checked before the head lookup. An unknown network
                            // therefore reports the create hint even when no head stands at pos.
                            if (data(ctx).get(name(ctx)) == null)
                                throw new IllegalArgumentException("Netzwerk zuerst mit /club create erstellen.");
                            HeadEntity head = head(ctx);
                            head.patch(name(ctx), IntegerArgumentType.getInteger(ctx, "address"));
                            head.sync();
                        }))))));
        root.then(Commands.literal("values").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("values", ChannelValues.ARGUMENT).executes(ctx -> run(ctx, () -> {
                    String input = StringArgumentType.getString(ctx, "values");
                    // Input longer than 50 characters is rejected before ChannelValues.parse sees
                    // it.
                    if (input.length() > 50) throw new IllegalArgumentException("Genau 10 Kanalwerte erforderlich.");
                    int[] v = ChannelValues.parse(input);
                    HeadEntity head = head(ctx);
                    // Writes to the network and address the head is already patched to, so values
                    // never rebinds the head; refresh then updates it.
                    data(ctx).fixture(head.network, head.address, v);
                    head.refresh();
                })))));
        root.then(Commands.literal("configure").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("network", StringArgumentType.word())
                        .then(Commands.argument("address", IntegerArgumentType.integer(1, 503))
                .then(Commands.argument("values", ChannelValues.ARGUMENT)
                .executes(ctx -> run(ctx, () -> {
                    String input = StringArgumentType.getString(ctx, "values");
                    if (input.length() > 50) throw new IllegalArgumentException("10 Kanalwerte erforderlich.");
                    int[] v = ChannelValues.parse(input);
                    HeadEntity head = head(ctx); int addr = IntegerArgumentType.getInteger(ctx, "address");
                    // Stores the fixture values first, then patches the head to the same network
                    // and address.
                    data(ctx).fixture(name(ctx), addr, v); head.patch(name(ctx), addr); head.sync();
                })))))));
        root.then(Commands.literal("preview").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("network", StringArgumentType.word())
                        .then(Commands.argument("address", IntegerArgumentType.integer(1, 503))
                .executes(ctx -> run(ctx, () -> {
                    HeadEntity head = head(ctx); int addr = IntegerArgumentType.getInteger(ctx, "address");
                    // Loads a fixed set of ten levels, the same ones the warm and move presets
                    // use, and starts the demo at the current game time.
                    data(ctx).fixture(name(ctx), addr, new int[]{200, 255, 160, 70, 85, 0, 180, 0, 50, 0});
                    data(ctx).demo(name(ctx), ctx.getSource().getLevel().getGameTime());
                    head.patch(name(ctx), addr); head.sync();
                }))))));
        // deskselect is exempt from both suspension and change marking, so it only rebinds the
        // desk.
        root.then(Commands.literal("deskselect").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("network", StringArgumentType.word())
                        .then(Commands.argument("address", IntegerArgumentType.integer(1, 503))
                .executes(ctx -> run(ctx, () -> selectDesk(ctx, desk(ctx))))))));
        root.then(Commands.literal("desklevels").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("network", StringArgumentType.word())
                        .then(Commands.argument("address", IntegerArgumentType.integer(1, 503))
                .then(Commands.argument("values", ChannelValues.ARGUMENT).executes(ctx -> run(ctx, () -> {
                    DeskEntity desk = desk(ctx); int addr = IntegerArgumentType.getInteger(ctx, "address");
                    int[] values = ChannelValues.parse(StringArgumentType.getString(ctx, "values"));
                    data(ctx).fixture(name(ctx), addr, values);
                    // These levels are static: the demo is stopped with -1L before the desk is
                    // bound.
                    data(ctx).demo(name(ctx), -1L);
                    selectDesk(ctx, desk);
                })))))));
        // The preset tree is built from shared builders. Brigadier's then(builder) builds the
        // child immediately, so the four preset literals must be added to addressArg before the
        // chain below attaches it.
        var presets = Commands.literal("preset");
        var target = Commands.argument("pos", BlockPosArgument.blockPos());
        var networkArg = Commands.argument("network", StringArgumentType.word());
        var addressArg = Commands.argument("address", IntegerArgumentType.integer(1, 503));
        // Each preset captures its own loop variable. warm and move fall to the default levels,
        // and only move starts the demo.
        for (String preset : new String[]{"white", "warm", "blue", "move"}) addressArg.then(Commands.literal(preset).executes(ctx -> run(ctx, () -> {
            DeskEntity desk = desk(ctx); int[] levels = switch (preset) {
                case "white" -> new int[]{220, 255, 255, 255, 85, 0, 180, 0, 50, 0};
                case "blue" -> new int[]{220, 20, 70, 255, 85, 0, 180, 0, 50, 0};
                default -> new int[]{200, 255, 160, 70, 85, 0, 180, 0, 50, 0};
            };
            data(ctx).fixture(name(ctx), IntegerArgumentType.getInteger(ctx, "address"), levels);
            data(ctx).demo(name(ctx), preset.equals("move") ? ctx.getSource().getLevel().getGameTime() : -1L);
            selectDesk(ctx, desk);
        })));
        root.then(presets.then(target.then(networkArg.then(addressArg))));
        var scenes = Commands.literal("scene");
        // save and delete are exempt from suspension; load is not, and it recalls the scene at the
        // current level game time.
        for (String action : new String[]{"save", "load", "delete"}) scenes.then(Commands.literal(action)
                .then(Commands.argument("network", StringArgumentType.word()).then(Commands.argument("scene", StringArgumentType.word())
                .executes(ctx -> run(ctx, () -> {
                    String scene = StringArgumentType.getString(ctx, "scene");
                    switch (action) {
                        case "save" -> data(ctx).saveScene(name(ctx), scene);
                        case "load" -> data(ctx).recallScene(name(ctx), scene,
                                ctx.getSource().getLevel().getGameTime());
                        case "delete" -> data(ctx).deleteScene(name(ctx), scene);
                        default -> {}
                    }
                })))));
        root.then(scenes);
        // selection is a greedy string, so it must stay the last argument; it may contain spaces.
        root.then(Commands.literal("attr").then(Commands.argument("network", StringArgumentType.word())
                .then(Commands.argument("attribute", StringArgumentType.word())
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("selection", StringArgumentType.greedyString())
                                        .executes(ctx -> run(ctx, () -> {
                    LightingData lighting = data(ctx);
                    if (lighting.get(name(ctx)) == null) throw new IllegalArgumentException("Netzwerk existiert nicht.");
                    // Programmer builds a new channel list from the network's current channels,
                    // the parsed selection, the attribute name and the value; frame writes that
                    // list back.
                    List<Integer> values = Programmer.apply(lighting.get(name(ctx)).channels(),
                            Programmer.selection(StringArgumentType.getString(ctx, "selection")),
                            StringArgumentType.getString(ctx, "attribute"),
                            DoubleArgumentType.getDouble(ctx, "value"));
                    lighting.frame(name(ctx), values);
                })))))));
        root.then(Commands.literal("deskview").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("network", StringArgumentType.word()).then(Commands.argument("show", StringArgumentType.word())
                .executes(ctx -> run(ctx, () -> {
                    DeskEntity desk = desk(ctx);
                    if (data(ctx).get(name(ctx)) == null) throw new IllegalArgumentException("Netzwerk existiert nicht.");
                    String show = StringArgumentType.getString(ctx, "show");
                    // Show names must be 1 to 24 characters of lowercase letters, digits,
                    // underscore or hyphen; this is checked after the network check.
                    if (!show.matches("[a-z0-9_-]{1,24}")) throw new IllegalArgumentException("Ungueltiger Showname.");
                    // The desk is patched to address 1 for the show view. deskview is exempt from
                    // suspension and change marking.
                    desk.selectedShow = show; desk.patch(name(ctx), 1); desk.sync();
                }))))));
        // Floor and show subcommands are attached before the root is registered, because
        // dispatcher.register builds the node tree at that point.
        FloorCommands.register(root);
        ShowCommands.register(root);
        event.getDispatcher().register(root);
    }
}
