/*
 * Keeps, for each server level, a spatial index of laser-network endpoints so endpoints near a
 * position can be found without scanning blocks. A static map with weak level keys holds one
 * LevelIndex per level. Inside it, weak endpoint references are bucketed by chunk column and then
 * by packed block position. register adds or refreshes an entry. discover scans only the chunk
 * columns overlapping the query square, prunes stale entries it passes, filters by distance and
 * returns a list sorted closest first.
 */
package br.com.pritenix.industrialized.machine.arcane;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Weak lookup cache only.
 *
 * <p>A Minecraft block entity remains the authority. Entries are discarded when the reference has
 * been collected or the block entity has been removed, unloaded, or replaced at the indexed position.</p>
 */
public final class ArcaneEndpointIndex {
    /**
     * The explicit synchronized blocks below hold this map's lock across each computeIfAbsent or
     * get.
     */
    private static final Map<ServerLevel, LevelIndex> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());

    private ArcaneEndpointIndex() {
    }

    public static void register(ServerLevel level, ArcaneCurrentEndpoint endpoint) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex());
        }
        index.register(endpoint);
    }

    public static List<ArcaneCurrentEndpoint> discover(ServerLevel level, BlockPos center, int range) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.get(level);
        }

        // A level with no registrations returns an empty list without creating an index.
        return index == null ? List.of() : index.discover(level, center, range);
    }

    private static long chunkKey(int x, int z) {
        // x occupies the low 32 bits and z the high 32. The mask keeps a negative x from filling
        // the z bits; for example, x = -1 and z = 2 give 0x00000002FFFFFFFF.
        return ((long) x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    private static final class LevelIndex {
        private final Map<Long, Map<Long, WeakReference<ArcaneCurrentEndpoint>>> buckets = new HashMap<>();

        private synchronized void register(ArcaneCurrentEndpoint endpoint) {
            BlockPos pos = endpoint.arcaneEndpointPosition();
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
            // Inside a bucket the key is the full packed position, so at most one endpoint is held
            // per block.
            Map<Long, WeakReference<ArcaneCurrentEndpoint>> bucket = buckets.computeIfAbsent(key, ignored -> new HashMap<>());
            WeakReference<ArcaneCurrentEndpoint> existing = bucket.get(pos.asLong());
            // The same live endpoint is left alone; a replaced or collected reference is
            // overwritten with the caller's endpoint.
            if (existing == null || existing.get() != endpoint) {
                bucket.put(pos.asLong(), new WeakReference<>(endpoint));
            }
        }

        private synchronized List<ArcaneCurrentEndpoint> discover(ServerLevel level, BlockPos center, int range) {
            List<ArcaneCurrentEndpoint> found = new ArrayList<>();
            // The shift floors, so negative blocks map to negative chunks. For example, center z
            // -5 with range 4 covers blocks -9 to -1, all in chunk -1.
            int minimumChunkX = (center.getX() - range) >> 4;
            int maximumChunkX = (center.getX() + range) >> 4;
            int minimumChunkZ = (center.getZ() - range) >> 4;
            int maximumChunkZ = (center.getZ() + range) >> 4;
            // Squared in double so it compares directly with distSqr and cannot overflow.
            double rangeSquared = (double) range * range;

            for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
                for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                    long key = chunkKey(chunkX, chunkZ);
                    Map<Long, WeakReference<ArcaneCurrentEndpoint>> bucket = buckets.get(key);
                    if (bucket == null) {
                        continue;
                    }

                    Iterator<Map.Entry<Long, WeakReference<ArcaneCurrentEndpoint>>> iterator = bucket.entrySet().iterator();
                    while (iterator.hasNext()) {
                        ArcaneCurrentEndpoint endpoint = iterator.next().getValue().get();
                        // Pruning happens only in chunks a query scans; entries elsewhere stay
                        // until some query reaches them.
                        if (!valid(level, endpoint)) {
                            iterator.remove();
                            continue;
                        }

                        // distSqr measures in three dimensions, so endpoints far above or below
                        // center are excluded even inside a scanned chunk.
                        if (endpoint.arcaneEndpointPosition().distSqr(center) <= rangeSquared) {
                            found.add(endpoint);
                        }
                    }

                    // Dropping empty buckets keeps later lookups for that chunk at a null check.
                    if (bucket.isEmpty()) {
                        buckets.remove(key);
                    }
                }
            }

            // Distance ties are broken by packed position, so equal inputs always give the same
            // order regardless of HashMap iteration.
            found.sort((left, right) -> {
                int distance = Double.compare(
                        left.arcaneEndpointPosition().distSqr(center),
                        right.arcaneEndpointPosition().distSqr(center));
                if (distance != 0) {
                    return distance;
                }
                return Long.compare(left.arcaneEndpointPosition().asLong(), right.arcaneEndpointPosition().asLong());
            });

            // Returns an immutable copy built while the index lock is held.
            return List.copyOf(found);
        }

        private static boolean valid(ServerLevel level, ArcaneCurrentEndpoint endpoint) {
            if (endpoint == null || !endpoint.isArcaneEndpointLoaded()) {
                return false;
            }

            BlockPos pos = endpoint.arcaneEndpointPosition();
            // The block entity at the position must be this exact object. A loaded chunk whose
            // block entity was replaced still invalidates the old endpoint.
            return level.hasChunkAt(pos) && level.getBlockEntity(pos) == endpoint;
        }
    }
}
