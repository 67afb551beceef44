// Stand-in of the host (net.minecraft.network.syncher): the key of an entity data slot.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    EntityDataAccessor(int id) { this.id = id; }

    public int id() { return id; }
}
