// Stand-in of the host (com.mojang.brigadier.context): generated skeleton.
package com.mojang.brigadier.context;

public class CommandContextBuilder<S> {
    public CommandContextBuilder() {}
    public java.util.List<?> getNodes() { return null; }
}
