// Stand-in of the host (com.mojang.brigadier.arguments): generated skeleton.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public IntegerArgumentType() {}
    public static int getInteger(CommandContext<?> a0, String a1) { return 0; }
    public static IntegerArgumentType integer(int a0, int a1) { return null; }
}
