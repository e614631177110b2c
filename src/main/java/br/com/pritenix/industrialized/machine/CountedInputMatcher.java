/*
 * Decides whether the items in slots can cover every counted ingredient and, if so, how many items
 * to take from each slot. It builds a flow network from source to slots to ingredient demands to
 * sink as a matrix of remaining capacities. It then keeps pushing flow along the shortest path
 * that breadth-first search finds, until no path is left. A result exists only when the total flow
 * equals the sum of the required counts.
 */
package br.com.pritenix.industrialized.machine;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Optional;

public final class CountedInputMatcher {
    private CountedInputMatcher() {
    }

    /**
     * accepts is indexed [demand][slot] and must match both array lengths. A negative slot count
     * or a nonpositive requirement throws before any search.
     */
    public static Optional<int[]> match(
            int[] available,
            int[] required,
            boolean[][] accepts) {
        int slots = available.length;
        int demands = required.length;
        // Node indices run through the slots first, then the demands, then source and sink.
        int source = slots + demands;
        int sink = source + 1;
        int nodes = sink + 1;
        int[][] remaining = new int[nodes][nodes];
        int total = 0;

        for (int slot = 0; slot < slots; ++slot) {
            if (available[slot] < 0) {
                throw new IllegalArgumentException("Negative stack count");
            }
            remaining[source][slot] = available[slot];
        }
        for (int demand = 0; demand < demands; ++demand) {
            if (required[demand] <= 0) {
                throw new IllegalArgumentException("Nonpositive ingredient count");
            }
            total += required[demand];
            remaining[slots + demand][sink] = required[demand];
            for (int slot = 0; slot < slots; ++slot) {
                if (accepts[demand][slot]) {
                    // The slot-to-demand edge gets the whole slot count, because the source edge
                    // already caps what one slot can give across all demands.
                    remaining[slot][slots + demand] = available[slot];
                }
            }
        }

        int matched = 0;
        while (true) {
            int[] parent = new int[nodes];
            Arrays.fill(parent, -1);
            parent[source] = source;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(source);
            // The search stops as soon as the sink is reached, so each pass adds flow along one
            // shortest path.
            while (!queue.isEmpty() && parent[sink] < 0) {
                int node = queue.remove();
                for (int next = 0; next < nodes; ++next) {
                    if (parent[next] < 0 && remaining[node][next] > 0) {
                        parent[next] = node;
                        queue.add(next);
                    }
                }
            }
            if (parent[sink] < 0) {
                if (matched != total) {
                    return Optional.empty();
                }
                // Take slots [3,5] and one demand of 4 that accepts both. The first path goes
                // through slot 0 and pushes 3, and the second goes through slot 1 and pushes 1.
                // The source edges left over are [0,4], so consumed is [3,1].
                int[] consumed = new int[slots];
                for (int slot = 0; slot < slots; ++slot) {
                    consumed[slot] = available[slot] - remaining[source][slot];
                }
                return Optional.of(consumed);
            }

            int amount = Integer.MAX_VALUE;
            for (int node = sink; node != source; node = parent[node]) {
                amount = Math.min(amount, remaining[parent[node]][node]);
            }
            for (int node = sink; node != source; node = parent[node]) {
                remaining[parent[node]][node] -= amount;
                // Reverse capacity lets later paths move flow away from an earlier slot choice,
                // which a greedy assignment could not do.
                remaining[node][parent[node]] += amount;
            }
            matched += amount;
        }
    }
}
