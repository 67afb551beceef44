// Stand-in of the host (net.minecraft.world.level.saveddata): generated skeleton.
package net.minecraft.world.level.saveddata;

public class SavedData {
    public SavedData() {}
    public void setDirty() {}
}
