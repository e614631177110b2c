// Stand-in for Minecraft's GameTestInfo: the running state of one game test (tick count, scheduled checks, outcome) (not the real code).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import org.jspecify.annotations.Nullable;

/**
 * Minecraft's GameTestInfo also places and clears the test structure; this stub keeps only the
 * tick count, scheduled actions, success conditions and the outcome.
 */
public class GameTestInfo {
    private final Identifier id;
    private final GameTestInstance test;
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    private @Nullable RuntimeException lastConditionFailure;
    private long tickCount;
    private boolean done;
    private @Nullable Throwable error;

    private record Scheduled(long tick, Runnable action) {
    }

    public GameTestInfo(Identifier id, GameTestInstance test, ServerLevel level, BlockPos origin) {
        this.id = id;
        this.test = test;
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getTestOrigin() {
        return origin;
    }

    public long getTick() {
        return tickCount;
    }

    public int getTimeoutTicks() {
        return test.maxTicks();
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasSucceeded() {
        return done && error == null;
    }

    public @Nullable Throwable getError() {
        return error;
    }

    public void setRunAtTickTime(long tick, Runnable action) {
        scheduled.add(new Scheduled(tick, action));
    }

    public void addSuccessCondition(Runnable condition) {
        successConditions.add(condition);
    }

    public void succeed() {
        done = true;
    }

    public void fail(Throwable cause) {
        if (done) return;
        error = cause;
        done = true;
    }

    void start(GameTestHelper helper) {
        try {
            test.run(helper);
        } catch (Throwable t) {
            fail(t);
        }
    }

    void tick() {
        if (done) return;
        tickCount++;
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled entry = it.next();
            if (entry.tick() <= tickCount) {
                due.add(entry);
                it.remove();
            }
        }
        for (Scheduled entry : due) {
            if (done) return;
            try {
                entry.action().run();
            } catch (Throwable t) {
                fail(t);
            }
        }
        if (done) return;
        boolean timedOut = tickCount > test.maxTicks();
        for (Runnable condition : List.copyOf(successConditions)) {
            if (done) return;
            try {
                condition.run();
                succeed();
            } catch (GameTestAssertException e) {
                lastConditionFailure = e;
            } catch (Throwable t) {
                fail(t);
            }
        }
        if (!done && timedOut) {
            fail(lastConditionFailure != null ? lastConditionFailure
                    : new GameTestAssertException("Didn't succeed or fail within " + test.maxTicks() + " ticks", tickCount));
        }
    }
}
