// Stand-in of the host (net.minecraft.world.entity): generated skeleton.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;

public class EntityType<T extends Entity> {
    public EntityType() {}
    public static class Builder<T extends Entity> {
        public Builder() {}
        public EntityType<T> build(ResourceKey<EntityType<?>> a0) { return null; }
        public EntityType.Builder<T> clientTrackingRange(int a0) { return null; }
        public EntityType.Builder<T> noSave() { return null; }
        public static <T extends Entity> EntityType.Builder<T> of(EntityType.EntityFactory<T> a0, MobCategory a1) { return null; }
        public EntityType.Builder<T> sized(float a0, float a1) { return null; }
        public EntityType.Builder<T> updateInterval(int a0) { return null; }
    }
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, net.minecraft.world.level.Level level);
    }
}
