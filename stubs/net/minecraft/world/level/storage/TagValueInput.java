// Stand-in of the host (net.minecraft.world.level.storage): generated skeleton.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    public TagValueInput() {}
    public static ValueInput create(ProblemReporter a0, HolderLookup.Provider a1, CompoundTag a2) { return null; }
}
