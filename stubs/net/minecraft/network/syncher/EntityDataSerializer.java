// Stand-in of the host (net.minecraft.network.syncher): the kind of value an entity data slot holds.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
    public EntityDataSerializer() {}
}
