/*
 * Keeps a per-level spatial index of storage nodes, grouped into 16-block chunk columns, so a
 * lookup near a point only scans nearby chunks. register files a node under its chunk and block
 * position through a weak reference, so the index does not keep the node alive. discover walks
 * every chunk overlapping the square around the center and prunes entries whose node is gone,
 * unloaded, or no longer the block entity at its position. It returns the surviving nodes within
 * range, nearest first. The level map and each level's index take their own locks, so calls for
 * different levels do not wait on each other.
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

public final class ArcaneStorageNodeIndex {
    /**
     * Weak keys let a level's index be dropped once nothing else references that level.
     */
    private static final Map<ServerLevel, LevelIndex> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());

    private ArcaneStorageNodeIndex() {
    }

    public static void register(ServerLevel level, ArcaneStorageNode node) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex());
        }
        index.register(node);
    }

    public static List<ArcaneStorageNode> discover(ServerLevel level, BlockPos center, int range) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.get(level);
        }
        // A level with no registrations yields an empty list, and a negative range is clamped to
        // 0, so only a node exactly at the center can match.
        return index == null
                ? List.of()
                : index.discover(level, center, Math.max(0, range));
    }

    /**
     * Packs x into the low 32 bits, masked so a negative x does not sign-extend over z, and z into
     * the high 32 bits; for example x=-1, z=2 gives 0x00000002FFFFFFFF.
     */
    private static long chunkKey(int x, int z) {
        return (x & 0xffffffffL) | ((long) z << 32);
    }

    private static final class LevelIndex {
        /**
         * Maps chunk key to a map from packed block position to node, holding one entry per block
         * position.
         */
        private final Map<Long, Map<Long, WeakReference<ArcaneStorageNode>>> buckets = new HashMap<>();

        private synchronized void register(ArcaneStorageNode node) {
            BlockPos position = node.arcaneStoragePosition();
            // The arithmetic shift floors toward negative infinity, so block x=-1 lands in chunk
            // -1, not chunk 0.
            long chunk = chunkKey(position.getX() >> 4, position.getZ() >> 4);
            Map<Long, WeakReference<ArcaneStorageNode>> bucket = buckets.computeIfAbsent(chunk, ignored -> new HashMap<>());
            WeakReference<ArcaneStorageNode> existing = bucket.get(position.asLong());
            // Re-registering the same live node keeps the existing reference; a cleared reference
            // or a different node at that position is replaced.
            if (existing == null || existing.get() != node) {
                bucket.put(position.asLong(), new WeakReference<>(node));
            }
        }

        private synchronized List<ArcaneStorageNode> discover(ServerLevel level, BlockPos center, int range) {
            List<ArcaneStorageNode> found = new ArrayList<>();
            // The chunk rectangle covers blocks center±range on X and Z; for example, center x=10
            // and range 8 span blocks 2..18, which are chunks 0..1.
            int minimumChunkX = (center.getX() - range) >> 4;
            int maximumChunkX = (center.getX() + range) >> 4;
            int minimumChunkZ = (center.getZ() - range) >> 4;
            int maximumChunkZ = (center.getZ() + range) >> 4;
            // The cast happens before the multiply, so a large range is squared in double
            // arithmetic and cannot overflow int.
            double rangeSquared = (double) range * range;

            for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
                for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                    long chunk = chunkKey(chunkX, chunkZ);
                    Map<Long, WeakReference<ArcaneStorageNode>> bucket = buckets.get(chunk);
                    if (bucket == null) {
                        continue;
                    }
                    Iterator<Map.Entry<Long, WeakReference<ArcaneStorageNode>>> iterator = bucket.entrySet().iterator();
                    while (iterator.hasNext()) {
                        ArcaneStorageNode node = iterator.next().getValue().get();
                        // Stale entries are only removed lazily, when a discover call happens to
                        // scan their chunk.
                        if (!valid(level, node)) {
                            iterator.remove();
                            continue;
                        }
                        // distSqr is the squared 3D distance, so height counts; this narrows the
                        // square chunk scan to a sphere.
                        if (node.arcaneStoragePosition().distSqr(center) <= rangeSquared) {
                            found.add(node);
                        }
                    }
                    // Dropping emptied buckets keeps the map from accumulating dead chunk keys.
                    if (bucket.isEmpty()) {
                        buckets.remove(chunk);
                    }
                }
            }

            // Ties in distance are broken by packed position, so equally distant nodes always come
            // back in the same order.
            found.sort((left, right) -> {
                int distance = Double.compare(left.arcaneStoragePosition().distSqr(center), right.arcaneStoragePosition().distSqr(center));
                return distance != 0
                        ? distance
                        : Long.compare(left.arcaneStoragePosition().asLong(), right.arcaneStoragePosition().asLong());
            });
            return List.copyOf(found);
        }

        /**
         * Rejects a cleared weak reference, a node reporting unloaded, an unloaded chunk, or a
         * block entity at that position that is no longer this node.
         */
        private static boolean valid(ServerLevel level, ArcaneStorageNode node) {
            if (node == null || !node.isArcaneStorageLoaded()) {
                return false;
            }
            BlockPos position = node.arcaneStoragePosition();
            return level.hasChunkAt(position) && level.getBlockEntity(position) == node;
        }
    }
}
