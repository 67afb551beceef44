// Stand-in of the host (com.mojang.brigadier): generated skeleton.
package com.mojang.brigadier;

public class StringReader {
    public StringReader(String string) {}
    public boolean canRead() { return false; }
    public char peek() { return 0; }
    public void skip() {}
    public int readInt() throws com.mojang.brigadier.exceptions.CommandSyntaxException { return 0; }
}
