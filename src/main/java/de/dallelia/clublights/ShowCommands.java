/*
 * Adds a "show" command subtree to the given root, shaped show <action> <network> <show>, with
 * extra arguments for some actions. "step" takes an index, a fade and a hold. "remove", "load" and
 * "goto" take a 1-based step index. "new", "delete", "stop", "once", "loop" and "demo" take
 * nothing more. Each executor runs its body through ClubCommands.run and reads network state from
 * ClubCommands.data and show state from ShowData. Actions that start output first suspend
 * sound-to-light and the floor network, and they stop any playback on the network before changing
 * it.
 */
package de.dallelia.clublights;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class ShowCommands {
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        var branch = Commands.literal("show");
        for (var action : new String[]{"new", "delete", "stop", "once", "loop", "step", "remove", "load", "goto", "demo"}) {
            // A fresh "show" argument is built for each action so that each literal gets only its
            // own children and executor, not those added for other actions.
            var show = Commands.argument("show", StringArgumentType.word());
            // The step index runs 0..64, where 0 appends and 1..64 overwrite an existing step (see
            // ShowData.store); hold starts at 1 because Step rejects a zero hold.
            if (action.equals("step")) show.then(Commands.argument("index", IntegerArgumentType.integer(0, 64))
                    .then(Commands.argument("fade", IntegerArgumentType.integer(0, 12000))
                    .then(Commands.argument("hold", IntegerArgumentType.integer(1, 12000))
                    .executes(c -> ClubCommands.run(c, () -> {
                        var d = ClubCommands.data(c);
                        var net = ClubCommands.name(c);
                        var sd = ShowData.get(c.getSource().getLevel());
                        // Programming is refused while a show or demo is playing on the network;
                        // the checks run before anything is stored.
                        if (sd.active(net)) throw new IllegalArgumentException("Show vor dem Programmieren stoppen.");
                        if (d.get(net) == null) throw new IllegalArgumentException("Netzwerk existiert nicht.");
                        // A negative demoStart means no demo is running, which matches the -1
                        // written by demo(net, -1) elsewhere in this file.
                        if (d.get(net).demoStart() >= 0) throw new IllegalArgumentException("Demo vor dem Programmieren stoppen.");
                        // The network's current channel values become the step's output, so the
                        // user sets the lights first and then records them.
                        sd.store(net, StringArgumentType.getString(c, "show"), IntegerArgumentType.getInteger(c, "index"), d.get(net).channels(), IntegerArgumentType.getInteger(c, "fade"), IntegerArgumentType.getInteger(c, "hold"));
                    })))));
            else if (!action.equals("remove") && !action.equals("load") && !action.equals("goto")) show.executes(c -> ClubCommands.run(c, () -> {
                var net = ClubCommands.name(c);
                var name = StringArgumentType.getString(c, "show");
                var d = ClubCommands.data(c);
                if (d.get(net) == null) throw new IllegalArgumentException("Netzwerk existiert nicht.");
                var sd = ShowData.get(c.getSource().getLevel());
                // Time comes from the overworld game time, the same clock ShowData.tick passes to
                // finish.
                long time = c.getSource().getServer().overworld().getGameTime();

                switch (action) {
                    case "new" -> sd.create(net, name);
                    case "stop" -> sd.stop(net, time, d);
                    case "delete" -> {
                        // Any playback on the network is stopped first, whichever show it plays,
                        // so its last frame is written back before the show disappears.
                        sd.stop(net, time, d);
                        sd.delete(net, name);
                    }
                    case "once", "loop" -> {
                        SoundToLight.get(c.getSource().getLevel()).suspend(net);
                        FloorData.get(c.getSource().getLevel()).suspend(Infrastructure.originalFloorNetwork(c.getSource().getLevel(), net));
                        // Stopping before reading channels on the next lines freezes the old
                        // show's current frame into the network, so the new show fades from what
                        // is visible now.
                        sd.stop(net, time, d);
                        d.demo(net, -1);
                        sd.start(net, name, d.get(net).channels(), time, action.equals("loop"));
                    }
                    case "demo" -> {
                        // create fails if the show already exists, so demo never overwrites a
                        // user's show.
                        sd.create(net, name);
                        // base starts as a copy of the current channels, so channels past the cue
                        // length keep their present values in every demo step.
                        var base = new ArrayList<>(d.get(net).channels());
                        int[][] cues = {
                                {220, 255, 0, 0, 40, 0, 170, 0, 50, 0},
                                {220, 0, 40, 255, 130, 0, 170, 0, 50, 0},
                                {220, 255, 255, 255, 85, 0, 200, 0, 50, 0}
                        };
                        for (var cue : cues) {
                            // base is reused and overwritten for each cue; Step copies its list,
                            // so later edits don't change steps already stored.
                            for (int j = 0; j < cue.length; j++) base.set(j, cue[j]);
                            // Index 0 appends, so the cues are added in order, each with fade 60
                            // and hold 40.
                            sd.store(net, name, 0, base, 60, 40);
                        }
                    }
                }
            })); else show.then(Commands.argument("index", IntegerArgumentType.integer(1, 64))
                    .executes(c -> ClubCommands.run(c, () -> {
                        var net = ClubCommands.name(c);
                        var name = StringArgumentType.getString(c, "show");
                        var sd = ShowData.get(c.getSource().getLevel());
                        int index = IntegerArgumentType.getInteger(c, "index");
                        var steps = sd.steps(net, name);
                        // The index is checked before playback is stopped, so a bad index leaves a
                        // running show untouched; steps throws first if the show is missing.
                        if (index > steps.size()) throw new IllegalArgumentException("Schritt existiert nicht.");
                        sd.stop(net, c.getSource().getServer().overworld().getGameTime(), ClubCommands.data(c));
                        if (action.equals("remove")) sd.remove(net, name, index);
                        else if (action.equals("goto")) {
                            SoundToLight.get(c.getSource().getLevel()).suspend(net);
                            FloorData.get(c.getSource().getLevel()).suspend(Infrastructure.originalFloorNetwork(c.getSource().getLevel(), net));
                            ClubCommands.data(c).demo(net, -1);
                            // goto plays only the chosen cue once, fading from the network's
                            // current channels.
                            sd.go(net, name, index, ClubCommands.data(c).get(net).channels(), c.getSource().getServer().overworld().getGameTime());
                        } else {
                            SoundToLight.get(c.getSource().getLevel()).suspend(net);
                            FloorData.get(c.getSource().getLevel()).suspend(Infrastructure.originalFloorNetwork(c.getSource().getLevel(), net));
                            // load writes the cue's channels at once, with no fade; index is
                            // 1-based, so index 3 reads steps.get(2).
                            ClubCommands.data(c).frame(net, steps.get(index - 1).channels());
                        }
                    })));
            // Builds the path show <action> <network> <show> and then any index or timing
            // arguments.
            branch.then(Commands.literal(action).then(Commands.argument("network", StringArgumentType.word()).then(show)));
        }
        root.then(branch);
    }
}
