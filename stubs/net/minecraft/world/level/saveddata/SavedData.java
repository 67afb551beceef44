// Stand-in of the host (net.minecraft.world.level.saveddata): world data saved when marked dirty.
package net.minecraft.world.level.saveddata;

public class SavedData {
    private boolean dirty;

    public SavedData() {}

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
