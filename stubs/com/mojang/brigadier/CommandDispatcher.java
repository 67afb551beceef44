// Stand-in of the host (com.mojang.brigadier): generated skeleton.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public CommandDispatcher() {}
    public int execute(String a0, S a1) throws com.mojang.brigadier.exceptions.CommandSyntaxException { return 0; }
    public RootCommandNode<S> getRoot() { return null; }
    public ParseResults<S> parse(String a0, S a1) { return null; }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> a0) { return null; }
}
