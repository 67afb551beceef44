// Stand-in of the host (com.mojang.brigadier.suggestion): generated skeleton.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
    public SuggestionsBuilder() {}
    public String getRemaining() { return null; }
    public SuggestionsBuilder suggest(String text) { return null; }
    public java.util.concurrent.CompletableFuture<Suggestions> buildFuture() { return null; }
}
