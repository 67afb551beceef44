// Stand-in of the host (com.mojang.brigadier.tree): generated skeleton.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {}
}
