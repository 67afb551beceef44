// Stand-in of the host (net.minecraft.world.phys.shapes): generated skeleton.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return null; }
}
