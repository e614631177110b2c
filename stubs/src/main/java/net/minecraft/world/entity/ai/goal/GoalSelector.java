// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority while they apply (not the real code).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /**
     * Every usable goal runs here; Minecraft's selector lets only one goal at a time hold each
     * control flag.
     */
    public void tick() {
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running) {
                if (entry.goal.canContinueToUse()) {
                    entry.goal.tick();
                } else {
                    entry.running = false;
                    entry.goal.stop();
                }
            } else if (entry.goal.canUse()) {
                entry.running = true;
                entry.goal.start();
                entry.goal.tick();
            }
        }
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
