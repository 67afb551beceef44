// Stand-in of the host (com.mojang.brigadier.builder): generated skeleton.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public ArgumentBuilder() {}
    public T executes(Command<S> a0) { return null; }
    public T requires(Predicate<S> a0) { return null; }
    public T then(ArgumentBuilder<S,?> a0) { return null; }
}
