// Stand-in of the host (com.mojang.brigadier.builder): generated skeleton.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public LiteralArgumentBuilder() {}
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return null; }
}
