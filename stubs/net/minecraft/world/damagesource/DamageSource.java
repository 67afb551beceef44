// Stand-in of the host (net.minecraft.world.damagesource): the cause of damage (nothing deals damage here).
package net.minecraft.world.damagesource;

public class DamageSource {
    public DamageSource() {}
}
