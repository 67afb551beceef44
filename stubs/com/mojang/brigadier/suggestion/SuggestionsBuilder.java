// Stand-in of the host (com.mojang.brigadier.suggestion): collects completions for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() { return input; }
    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) suggestions.add(text);
        return this;
    }

    /**
     * Yields plain strings, where Brigadier's Suggestions holds Suggestion objects with text
     * ranges.
     */
    public Suggestions build() { return new Suggestions(List.copyOf(suggestions)); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
