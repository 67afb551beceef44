// Stand-in of the host (com.mojang.brigadier): generated skeleton.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;

public class ParseResults<S> {
    public ParseResults() {}
    public CommandContextBuilder<S> getContext() { return null; }
}
