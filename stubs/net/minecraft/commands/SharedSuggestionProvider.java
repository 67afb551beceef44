// Stand-in of the host (net.minecraft.commands): generated skeleton.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class SharedSuggestionProvider {
    public SharedSuggestionProvider() {}
    public static java.util.concurrent.CompletableFuture<Suggestions> suggest(Iterable<String> a0, SuggestionsBuilder a1) { return null; }
}
