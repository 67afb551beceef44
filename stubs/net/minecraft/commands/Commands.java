// Stand-in of the host (net.minecraft.commands): generated skeleton.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import java.util.function.Predicate;

public class Commands {
    public static Object LEVEL_GAMEMASTERS;
    public Commands() {}
    public void performPrefixedCommand(CommandSourceStack source, String command) {}
    public static <T> RequiredArgumentBuilder<CommandSourceStack,T> argument(String a0, ArgumentType<T> a1) { return null; }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return null; }
    public static Predicate<CommandSourceStack> hasPermission(Object a0) { return null; }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String a0) { return null; }
}
