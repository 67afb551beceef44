// Stand-in of the host (net.minecraft.world.inventory): a row of int values a menu keeps in sync.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
