// Stand-in of the host (com.mojang.brigadier.exceptions): generated skeleton.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException() {}
}
