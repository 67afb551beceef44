// Stand-in of the host (net.minecraft.world.phys.shapes): who asks for a shape (no one in particular here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
