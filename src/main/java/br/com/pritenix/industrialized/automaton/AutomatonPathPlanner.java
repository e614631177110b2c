package br.com.pritenix.industrialized.automaton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A* over footholds. The terrain reports the footing of each cell; cells that
 * need a support block or digging cost extra.
 */
public final class AutomatonPathPlanner {
    /** Footing classes a terrain probe can report. */
    public static final int BLOCKED = -1;

    public static final int WALK = 0;
    public static final int SUPPORT = 1;
    public static final int DIG = 2;

    // A straight horizontal step costs this; vertical steps add 4 more.
    static final int STEP_COST = 10;
    static final int DIG_COST = 20;
    static final int SUPPORT_COST = 30;

    /** Terrain probes used by the planner. */
    public interface Terrain {
        /** Footing at a foothold: {@link #WALK}, {@link #SUPPORT}, {@link #DIG} or {@link #BLOCKED}. */
        int footing(AutomatonTargetOrder.Cell foothold);

        /** Whether a step between two footholds is possible. */
        boolean canStep(AutomatonTargetOrder.Cell source, AutomatonTargetOrder.Cell target);
    }

    /**
     * order breaks ties in insertion order so that equal candidates always pop the same way.
     */
    private record Entry(AutomatonTargetOrder.Cell cell, int cost, int estimate, long order) {
    }

    private AutomatonPathPlanner() {
    }

    /**
     * The cheapest plan to any goal, or an empty list when none is reachable
     * within the expansion budget. The returned path excludes the start and ends
     * at the goal it reached.
     */
    public static List<AutomatonTargetOrder.Cell> find(
            AutomatonTargetOrder.Cell start,
            Set<AutomatonTargetOrder.Cell> goals,
            Terrain terrain,
            int budget) {
        if (goals.isEmpty()) {
            return List.of();
        }
        // The queue is ordered by estimated total first, then by lower cost so far.
        PriorityQueue<Entry> open = new PriorityQueue<>(Comparator
            .comparingInt(Entry::estimate)
            .thenComparingInt(Entry::cost)
            .thenComparingLong(Entry::order));
        Map<AutomatonTargetOrder.Cell, Integer> costs = new HashMap<>();
        Map<AutomatonTargetOrder.Cell, AutomatonTargetOrder.Cell> parent = new HashMap<>();
        Map<AutomatonTargetOrder.Cell, Integer> footing = new HashMap<>();
        long order = 0L;
        costs.put(start, 0);
        open.add(new Entry(start, 0, heuristic(start, goals), order++));
        // The vertical search limit runs from two below the lowest point to two above the highest,
        // start and goals included.
        int lower = Math.min(start.y(), goals.stream().mapToInt(AutomatonTargetOrder.Cell::y).min().orElse(start.y())) - 2;
        int upper = Math.max(start.y(), goals.stream().mapToInt(AutomatonTargetOrder.Cell::y).max().orElse(start.y())) + 2;

        // Each removal, including stale entries, uses up budget; once it is spent the search gives
        // up and returns an empty list.
        while (!open.isEmpty() && budget-- > 0) {
            Entry entry = open.remove();
            AutomatonTargetOrder.Cell current = entry.cell();
            // Stale entries are skipped; a cheaper cost for this cell was recorded after this one
            // was queued.
            if (entry.cost() != costs.get(current)) {
                continue;
            }
            if (goals.contains(current)) {
                List<AutomatonTargetOrder.Cell> path = new ArrayList<>();
                // The walk back stops at the start, so the start is left out; a start that is
                // itself a goal gives an empty path.
                for (AutomatonTargetOrder.Cell cell = current; !cell.equals(start); cell = parent.get(cell)) {
                    path.add(cell);
                }
                Collections.reverse(path);
                return path;
            }
            for (AutomatonWorkArea.Side side : AutomatonWorkArea.Side.values()) {
                for (int dy : new int[] {0, 1, -1}) {
                    AutomatonTargetOrder.Cell target = current.offset(side.x, dy, side.z);
                    // Keep the search bounded near the start and the goals.
                    if (target.y() < lower || target.y() > upper
                            || Math.abs(target.x() - start.x()) > 128
                            || Math.abs(target.z() - start.z()) > 128) {
                        continue;
                    }
                    // Footing is probed at most once per cell and cached.
                    int support = footing.computeIfAbsent(target, terrain::footing);
                    if (support < 0 || !terrain.canStep(current, target)) {
                        continue;
                    }
                    // An upward dig step costs 10 + 20 + 4 = 34; a flat walk costs 10.
                    int stepCost = STEP_COST + (support == SUPPORT ? SUPPORT_COST : (support == DIG ? DIG_COST : 0)) + Math.abs(dy) * 4;
                    int nextCost = entry.cost() + stepCost;
                    if (nextCost < costs.getOrDefault(target, Integer.MAX_VALUE)) {
                        parent.put(target, current);
                        costs.put(target, nextCost);
                        open.add(new Entry(target, nextCost, nextCost + heuristic(target, goals), order++));
                    }
                }
            }
        }
        return List.of();
    }

    private static int heuristic(AutomatonTargetOrder.Cell cell, Set<AutomatonTargetOrder.Cell> goals) {
        int best = Integer.MAX_VALUE;
        for (AutomatonTargetOrder.Cell goal : goals) {
            int horizontal = Math.abs(goal.x() - cell.x()) + Math.abs(goal.z() - cell.z());
            // Each horizontal step costs at least 10 and covers at most one level of height, so
            // the larger of the two distances times 10 never overestimates.
            best = Math.min(best, STEP_COST * Math.max(horizontal, Math.abs(goal.y() - cell.y())));
        }
        return best;
    }
}
