// Stand-in of the host (com.mojang.serialization): generated skeleton.
package com.mojang.serialization;

public interface DynamicOps<X> {
}
