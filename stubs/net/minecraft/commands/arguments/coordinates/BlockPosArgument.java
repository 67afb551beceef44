// Stand-in of the host (net.minecraft.commands.arguments.coordinates): generated skeleton.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public BlockPosArgument() {}
    public static BlockPosArgument blockPos() { return null; }
    @Override public Coordinates parse(com.mojang.brigadier.StringReader a0) { return null; }
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> a0, String a1) { return null; }
}
