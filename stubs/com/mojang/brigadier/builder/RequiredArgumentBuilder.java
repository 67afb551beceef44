// Stand-in of the host (com.mojang.brigadier.builder): generated skeleton.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    public RequiredArgumentBuilder() {}
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, com.mojang.brigadier.arguments.ArgumentType<T> type) { return null; }
    public RequiredArgumentBuilder<S,T> suggests(SuggestionProvider<S> a0) { return null; }
}
