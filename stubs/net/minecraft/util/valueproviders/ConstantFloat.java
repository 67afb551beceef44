// Stand-in of the host (net.minecraft.util.valueproviders): generated skeleton.
package net.minecraft.util.valueproviders;

public class ConstantFloat {
    public ConstantFloat() {}
    public static <R__> R__ of(int a0) { return null; }
}
