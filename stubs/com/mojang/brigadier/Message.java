// Stand-in of the host (com.mojang.brigadier): a text shown to the one who typed a command.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
