// Stand-in of the host (com.mojang.brigadier.tree): generated skeleton.
package com.mojang.brigadier.tree;

public class CommandNode<S> {
    public CommandNode() {}
    public CommandNode<S> getChild(String a0) { return null; }
}
