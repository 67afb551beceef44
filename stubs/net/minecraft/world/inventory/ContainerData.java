// Stand-in of the host (net.minecraft.world.inventory): generated skeleton.
package net.minecraft.world.inventory;

public interface ContainerData {
    default int get(int a0) { return 0; }
    default int getCount() { return 0; }
    default void set(int a0, int a1) {}
}
