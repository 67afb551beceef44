// Stand-in of the host (com.mojang.brigadier.context): generated skeleton.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    public CommandContext() {}
    public String getInput() { return null; }
    public <V> V getArgument(String name, Class<V> type) { return null; }
    public S getSource() { return null; }
}
