// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor id (not the real code).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Object[] values;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, Object[] values) {
        this.holder = holder;
        this.values = values;
    }

    /** Gives the next free id for the class, after the ids its superclasses defined. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> parent = owner.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
                if (ID_COUNTS.containsKey(parent)) {
                    id = ID_COUNTS.get(parent) + 1;
                    break;
                }
            }
        }
        // No upper bound here; Minecraft rejects ids above 254.
        ID_COUNTS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null) {
            throw new IllegalArgumentException("Unknown synced data id " + accessor.id());
        }
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T current = get(accessor);
        if (force || !Objects.equals(current, value)) {
            // Copies each set value through the serializer; Minecraft stores the given value
            // itself.
            values[accessor.id()] = accessor.serializer().copy(value);
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public static final class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            }
            values.put(accessor.id(), accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            // Gaps in the ids are left null here and caught only by get, while Minecraft's build
            // throws when any lower id is undefined.
            int size = values.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] array = new Object[size];
            values.forEach((id, value) -> array[id] = value);
            return new SynchedEntityData(holder, array);
        }
    }
}
