// Stand-in of the host (com.mojang.brigadier.suggestion): gives the completions of an argument.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
    java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> getSuggestions(com.mojang.brigadier.context.CommandContext<S> context, com.mojang.brigadier.suggestion.SuggestionsBuilder builder) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
