// Stand-in of the host (net.minecraft.world.level.storage): generated skeleton.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    public DimensionDataStorage() {}
    public <T extends net.minecraft.world.level.saveddata.SavedData> T computeIfAbsent(SavedDataType<T> a0) { return null; }
}
