// Stand-in of the host (net.minecraft.world.item.crafting): generated skeleton.
package net.minecraft.world.item.crafting;

public interface Recipe<T0> {
    public static class CommonInfo {
        public CommonInfo() {}
        public CommonInfo(boolean a0) {}
    }
}
