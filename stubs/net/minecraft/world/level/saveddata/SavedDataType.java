// Stand-in of the host (net.minecraft.world.level.saveddata): generated skeleton.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public class SavedDataType<T extends SavedData> {
    public SavedDataType() {}
    public SavedDataType(Identifier a0, Supplier<T> a1, Codec<T> a2) {}
}
