// Stand-in of the host (com.mojang.brigadier.suggestion): generated skeleton.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
    public SuggestionsBuilder() {}
}
