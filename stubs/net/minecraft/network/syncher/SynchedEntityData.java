// Stand-in of the host (net.minecraft.network.syncher): an entity's data slots, copied to the client's copy of the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) { this.values = values; }

    /**
     * Ids here come from one global counter, and the owner class and serializer are ignored; in
     * the game ids count up per entity class, continuing from its superclass's last id.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Entity data " + key.id() + " was not defined");
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Entity data " + key.id() + " was not defined");
        values.put(key, value);
    }

    // The client's copy takes the server entity's values, as the network would bring them.
    public void assignValues(SynchedEntityData source) {
        for (Map.Entry<EntityDataAccessor<?>, Object> e : source.values.entrySet())
            if (values.containsKey(e.getKey())) values.put(e.getKey(), e.getValue());
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder() {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key)) throw new IllegalArgumentException("Entity data " + key.id() + " defined twice");
            values.put(key, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
