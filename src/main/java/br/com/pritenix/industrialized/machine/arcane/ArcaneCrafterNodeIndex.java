/*
 * Keeps a per-level spatial index of crafter nodes so nearby crafters can be found without
 * scanning the world. A static map holds one LevelIndex per ServerLevel under weak keys, and each
 * index buckets weak node references by chunk column and then by packed block position. register
 * inserts or refreshes an entry. discover walks the chunk columns covering the query square, drops
 * stale entries on the way, keeps nodes within range and returns them closest first.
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

/** Weak by address, strict by current block entity, and always deterministically ordered. */
public final class ArcaneCrafterNodeIndex {
    /**
     * Weak keys let an unloaded level be collected. The explicit synchronized blocks below make
     * each lookup-and-create step a single step under the map's lock.
     */
    private static final Map<ServerLevel, LevelIndex> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());
    private ArcaneCrafterNodeIndex() {}

    public static void register(ServerLevel level, ArcaneCrafterNode node) {
        LevelIndex index;
        // Only the map access holds the global lock; registration then runs under the LevelIndex's
        // own monitor.
        synchronized (LEVELS) { index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex()); }
        index.register(node);
    }

    public static List<ArcaneCrafterNode> discover(ServerLevel level, BlockPos center, int range) {
        LevelIndex index;
        synchronized (LEVELS) { index = LEVELS.get(level); }
        // A negative range is clamped to 0, which still returns a node sitting exactly on center.
        return index == null ? List.of() : index.discover(level, center, Math.max(0, range));
    }

    /**
     * Packs chunk x into the low 32 bits and chunk z into the high 32. Masking x stops a negative
     * x from sign-extending over z; for example, x = -1 and z = 2 give 0x00000002FFFFFFFF.
     */
    private static long chunkKey(int x, int z) { return ((long) x & 0xFFFFFFFFL) | ((long) z << 32); }

    private static final class LevelIndex {
        private final Map<Long, Map<Long, WeakReference<ArcaneCrafterNode>>> buckets = new HashMap<>();

        private synchronized void register(ArcaneCrafterNode node) {
            BlockPos pos = node.arcaneCrafterPosition();
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
            Map<Long, WeakReference<ArcaneCrafterNode>> bucket = buckets.computeIfAbsent(key, ignored -> new HashMap<>());
            WeakReference<ArcaneCrafterNode> existing = bucket.get(pos.asLong());
            // Registering the same live node again does nothing. A different node at the position,
            // or a reference that has been collected, is overwritten.
            if (existing == null || existing.get() != node) bucket.put(pos.asLong(), new WeakReference<>(node));
        }

        private synchronized List<ArcaneCrafterNode> discover(ServerLevel level, BlockPos center, int range) {
            List<ArcaneCrafterNode> found = new ArrayList<>();
            // The arithmetic shift floors, so block -1 maps to chunk -1. For example, center x 10
            // with range 8 spans blocks 2 to 18, which are chunks 0 to 1.
            int minimumChunkX = (center.getX() - range) >> 4;
            int maximumChunkX = (center.getX() + range) >> 4;
            int minimumChunkZ = (center.getZ() - range) >> 4;
            int maximumChunkZ = (center.getZ() + range) >> 4;
            // Comparing squared distances avoids a square root, and the double product cannot
            // overflow for any int range.
            double rangeSquared = (double) range * range;
            for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
                for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                    long key = chunkKey(chunkX, chunkZ);
                    Map<Long, WeakReference<ArcaneCrafterNode>> bucket = buckets.get(key);
                    if (bucket == null) continue;
                    Iterator<Map.Entry<Long, WeakReference<ArcaneCrafterNode>>> iterator = bucket.entrySet().iterator();
                    while (iterator.hasNext()) {
                        ArcaneCrafterNode node = iterator.next().getValue().get();
                        if (!valid(level, node)) { iterator.remove(); continue; }
                        // distSqr includes the vertical axis, so the match is a sphere inside the
                        // scanned chunk columns.
                        if (node.arcaneCrafterPosition().distSqr(center) <= rangeSquared) found.add(node);
                    }
                    // Empty buckets are removed so later scans skip them.
                    if (bucket.isEmpty()) buckets.remove(key);
                }
            }
            // Equal distances fall back to the packed position, so the order never depends on
            // HashMap iteration.
            found.sort((left, right) -> {
                int byDistance = Double.compare(left.arcaneCrafterPosition().distSqr(center), right.arcaneCrafterPosition().distSqr(center));
                return byDistance != 0 ? byDistance : Long.compare(left.arcaneCrafterPosition().asLong(), right.arcaneCrafterPosition().asLong());
            });
            return List.copyOf(found);
        }

        private static boolean valid(ServerLevel level, ArcaneCrafterNode node) {
            if (node == null || !node.isArcaneCrafterLoaded()) return false;
            BlockPos pos = node.arcaneCrafterPosition();
            // This is an identity check. If a new block entity has replaced the old one at pos,
            // the old node is invalid even if it still reports itself loaded.
            return level.hasChunkAt(pos) && level.getBlockEntity(pos) == node;
        }
    }
}
