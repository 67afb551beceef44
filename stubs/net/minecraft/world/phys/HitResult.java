// Stand-in of the host (net.minecraft.world.phys): generated skeleton.
package net.minecraft.world.phys;

public class HitResult {
    public HitResult() {}
    public HitResult.Type getType() { return null; }
    public enum Type {
        BLOCK;
    }
}
