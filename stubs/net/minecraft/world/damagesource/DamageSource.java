// Stand-in of the host (net.minecraft.world.damagesource): generated skeleton.
package net.minecraft.world.damagesource;

public class DamageSource {
    public DamageSource() {}
}
