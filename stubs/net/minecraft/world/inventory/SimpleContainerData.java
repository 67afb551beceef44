// Stand-in of the host (net.minecraft.world.inventory): generated skeleton.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    public SimpleContainerData() {}
    public SimpleContainerData(int a0) {}
}
