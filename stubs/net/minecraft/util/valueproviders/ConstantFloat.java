// Stand-in of the host (net.minecraft.util.valueproviders): a float that is always the same.
package net.minecraft.util.valueproviders;

public class ConstantFloat {
    private final float value;

    public ConstantFloat() { this(0); }

    private ConstantFloat(float value) { this.value = value; }

    public static ConstantFloat of(float value) { return new ConstantFloat(value); }

    public float getValue() { return value; }
}
