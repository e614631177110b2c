// Stand-in for Minecraft's SyncedDataHolder: the owner of synced data, told when a value changes (not the real code).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    /**
     * Abstract in Minecraft; a no-op default here.
     */
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
