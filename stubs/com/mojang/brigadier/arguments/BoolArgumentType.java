// Stand-in of the host (com.mojang.brigadier.arguments): generated skeleton.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public BoolArgumentType() {}
    public static BoolArgumentType bool() { return null; }
    public static boolean getBool(CommandContext<?> a0, String a1) { return false; }
}
