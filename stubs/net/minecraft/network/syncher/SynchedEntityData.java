// Stand-in of the host (net.minecraft.network.syncher): generated skeleton.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    public SynchedEntityData() {}
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> a0, EntityDataSerializer<T> a1) { return null; }
    public <T> T get(EntityDataAccessor<T> a0) { return null; }
    public <T> void set(EntityDataAccessor<T> a0, T a1) {}
    public static class Builder {
        public Builder() {}
        public <T> Builder define(EntityDataAccessor<T> a0, T a1) { return this; }
    }
}
