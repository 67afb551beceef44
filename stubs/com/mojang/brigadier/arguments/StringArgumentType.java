// Stand-in of the host (com.mojang.brigadier.arguments): generated skeleton.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public StringArgumentType() {}
    public static String getString(CommandContext<?> a0, String a1) { return null; }
    public static StringArgumentType greedyString() { return null; }
    public static StringArgumentType word() { return null; }
}
