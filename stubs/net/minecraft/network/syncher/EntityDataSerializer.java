// Stand-in of the host (net.minecraft.network.syncher): generated skeleton.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
    public EntityDataSerializer() {}
}
