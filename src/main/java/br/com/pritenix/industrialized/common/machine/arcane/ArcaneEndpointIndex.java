/*
 * Keeps a per-level spatial index of endpoints so nearby ones can be found without scanning the
 * level. register files each endpoint under its chunk and packed position, holding it only by weak
 * reference. discover walks the chunks covering the square around a center and drops entries that
 * are gone, unloaded or no longer the block entity at their position. It returns the remaining
 * ones within range, sorted by distance. Levels are also held weakly, and both the level map and
 * each per-level index synchronize their access.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import br.com.pritenix.machine.arcane.ArcaneCurrentEndpoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ArcaneEndpointIndex {
    /**
     * Weak keys let a level's index be discarded once that ServerLevel is no longer referenced
     * elsewhere.
     */
    private static final Map<ServerLevel, LevelIndex> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());

    private ArcaneEndpointIndex() {
    }

    /**
     * Creates the level's index on first use. The index lock is taken only after the map lock is
     * released, so the two locks are never held together.
     */
    public static void register(ServerLevel level, ArcaneCurrentEndpoint endpoint) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex());
        }
        index.register(endpoint);
    }

    /**
     * Returns an empty list for a level that has never had an endpoint registered.
     */
    public static List<ArcaneCurrentEndpoint> discover(ServerLevel level, BlockPos center, int range) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.get(level);
        }
        return index == null ? List.of() : index.discover(level, center, range);
    }

    /**
     * Packs chunk x into the low 32 bits and chunk z into the high 32 bits. The mask stops a
     * negative x from filling the high half with sign bits, so x = -1, z = 2 gives
     * 0x00000002_FFFFFFFF.
     */
    private static long chunkKey(int x, int z) {
        return (long) x & 0xffff_ffffL | ((long) z << 32);
    }

    private static final class LevelIndex {
        /**
         * Maps a chunk key to a map from packed block position to a weak reference, so at most one
         * endpoint is kept per position.
         */
        private final Map<Long, Map<Long, WeakReference<ArcaneCurrentEndpoint>>> buckets = new HashMap<>();

        private synchronized void register(ArcaneCurrentEndpoint endpoint) {
            BlockPos position = endpoint.arcaneEndpointPosition();
            // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives,
            // so x = -1 lands in chunk -1.
            long chunk = chunkKey(position.getX() >> 4, position.getZ() >> 4);
            Map<Long, WeakReference<ArcaneCurrentEndpoint>> bucket =
                    buckets.computeIfAbsent(chunk, ignored -> new HashMap<>());
            WeakReference<ArcaneCurrentEndpoint> existing = bucket.get(position.asLong());
            // Replaces the entry when there is none, when the old reference was cleared, or when a
            // different object registers at the same position. Re-registering the same object
            // keeps the existing reference.
            if (existing == null || existing.get() != endpoint) {
                bucket.put(position.asLong(), new WeakReference<>(endpoint));
            }
        }

        private synchronized List<ArcaneCurrentEndpoint> discover(
                ServerLevel level,
                BlockPos center,
                int range) {
            List<ArcaneCurrentEndpoint> found = new ArrayList<>();
            // The chunk bounds cover the square center ± range; with range 32 around x = 0 that is
            // chunks -2 through 2. The distSqr test below then trims the square to a sphere.
            int minimumChunkX = (center.getX() - range) >> 4;
            int maximumChunkX = (center.getX() + range) >> 4;
            int minimumChunkZ = (center.getZ() - range) >> 4;
            int maximumChunkZ = (center.getZ() + range) >> 4;
            double rangeSquared = (double) range * range;
            for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
                for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                    long chunk = chunkKey(chunkX, chunkZ);
                    Map<Long, WeakReference<ArcaneCurrentEndpoint>> bucket = buckets.get(chunk);
                    if (bucket == null) {
                        continue;
                    }
                    // Invalid entries are removed through the iterator during the walk, so
                    // discover also prunes the index, and a bucket left empty is dropped.
                    var iterator = bucket.entrySet().iterator();
                    while (iterator.hasNext()) {
                        ArcaneCurrentEndpoint endpoint = iterator.next().getValue().get();
                        if (!valid(level, endpoint)) {
                            iterator.remove();
                            continue;
                        }
                        if (endpoint.arcaneEndpointPosition().distSqr(center) <= rangeSquared) {
                            found.add(endpoint);
                        }
                    }
                    if (bucket.isEmpty()) {
                        buckets.remove(chunk);
                    }
                }
            }
            // Sorts nearest first and breaks ties by packed position, so equal distances come back
            // in the same order on every call.
            found.sort((left, right) -> {
                int distance = Double.compare(
                        left.arcaneEndpointPosition().distSqr(center),
                        right.arcaneEndpointPosition().distSqr(center));
                return distance != 0
                        ? distance
                        : Long.compare(
                        left.arcaneEndpointPosition().asLong(),
                        right.arcaneEndpointPosition().asLong());
            });
            // Returns an unmodifiable copy, so callers never hold the live index.
            return List.copyOf(found);
        }

        /**
         * An endpoint counts only while its reference is live, it reports itself loaded, its chunk
         * is loaded and the level's block entity at that position is this very object. A replaced
         * block entity therefore drops out.
         */
        private static boolean valid(
                ServerLevel level,
                ArcaneCurrentEndpoint endpoint) {
            if (endpoint == null || !endpoint.isArcaneEndpointLoaded()) {
                return false;
            }
            BlockPos position = endpoint.arcaneEndpointPosition();
            return level.hasChunkAt(position) && level.getBlockEntity(position) == endpoint;
        }
    }
}
