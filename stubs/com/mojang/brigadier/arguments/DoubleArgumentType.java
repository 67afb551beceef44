// Stand-in of the host (com.mojang.brigadier.arguments): generated skeleton.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class DoubleArgumentType implements ArgumentType<Double> {
    public DoubleArgumentType() {}
    public static DoubleArgumentType doubleArg() { return null; }
    public static double getDouble(CommandContext<?> a0, String a1) { return 0d; }
}
