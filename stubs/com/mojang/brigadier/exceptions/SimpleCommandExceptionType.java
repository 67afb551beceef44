// Stand-in of the host (com.mojang.brigadier.exceptions): generated skeleton.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class SimpleCommandExceptionType {
    public SimpleCommandExceptionType() {}
    public SimpleCommandExceptionType(Component a0) {}
    public CommandSyntaxException create() { return null; }
}
