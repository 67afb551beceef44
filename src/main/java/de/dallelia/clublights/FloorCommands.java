/*
 * Builds the "floor" command branch under a given root and attaches three subcommands that drive
 * the level's FloorData. "channel" binds a group to a channel. "patch" assigns the area between
 * two loaded corners to a group. "effect" sets a group's pattern, speed, brightness, strobe and
 * fog. Each handler runs through ClubCommands.run with a supplier, and Brigadier rejects
 * out-of-range numbers before any handler runs.
 */
package de.dallelia.clublights;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;

public final class FloorCommands {
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        var floor = Commands.literal("floor");
        floor.then(Commands.literal("channel")
            .then(Commands.argument("group", StringArgumentType.word())
                .then(Commands.argument("channel", IntegerArgumentType.integer(1, 512))
                    .executes(c -> ClubCommands.run(
                        c,
                        () -> FloorData.get(c.getSource().getLevel()).musicChannel(
                            StringArgumentType.getString(c, "group"),
                            IntegerArgumentType.getInteger(c, "channel")
                        )
                    ))
                )
            )
        );
        floor.then(Commands.literal("patch")
            .then(Commands.argument("corner1", BlockPosArgument.blockPos())
                .then(Commands.argument("corner2", BlockPosArgument.blockPos())
                    .then(Commands.argument("group", StringArgumentType.word())
                        .executes(c -> ClubCommands.run(
                            c,
                            () -> FloorData.get(c.getSource().getLevel()).patch(
                                c.getSource().getLevel(),
                                BlockPosArgument.getLoadedBlockPos(c, "corner1"),
                                BlockPosArgument.getLoadedBlockPos(c, "corner2"),
                                StringArgumentType.getString(c, "group")
                            )
                        ))
                    )
                )
            )
        );
        floor.then(Commands.literal("effect")
            .then(Commands.argument("group", StringArgumentType.word())
                .then(Commands.argument("pattern", StringArgumentType.word())
                    .then(Commands.argument("speed", IntegerArgumentType.integer(1, 100))
                        .then(Commands.argument("brightness", IntegerArgumentType.integer(0, 100))
                            .then(Commands.argument("strobe", IntegerArgumentType.integer(0, 255))
                                .then(Commands.argument("fog", IntegerArgumentType.integer(0, 100))
                                    .executes(c -> ClubCommands.run(
                                        c,
                                        () -> FloorData.get(c.getSource().getLevel()).effect(
                                            StringArgumentType.getString(c, "group"),
                                            StringArgumentType.getString(c, "pattern"),
                                            IntegerArgumentType.getInteger(c, "speed"),
                                            IntegerArgumentType.getInteger(c, "brightness"),
                                            IntegerArgumentType.getInteger(c, "strobe"),
                                            IntegerArgumentType.getInteger(c, "fog"),
                                            c.getSource().getServer().overworld().getGameTime()
                                        )
                                    ))
                                )
                            )
                        )
                    )
                )
            )
        );
        root.then(floor);
    }
}
