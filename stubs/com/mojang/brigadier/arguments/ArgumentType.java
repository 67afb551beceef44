// Stand-in of the host (com.mojang.brigadier.arguments): generated skeleton.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
