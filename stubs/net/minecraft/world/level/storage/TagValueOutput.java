// Stand-in of the host (net.minecraft.world.level.storage): generated skeleton.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) { return null; }
    public CompoundTag buildResult() { return null; }
    public void putBoolean(String a0, boolean a1) {}
    public void putDouble(String a0, double a1) {}
    public void putIntArray(String a0, int[] a1) {}
    public void putString(String a0, String a1) {}
}
