package br.com.pritenix.industrialized.automaton;

/**
 * Timing of an automaton's work cycle and the fill level shown by its bucket.
 */
public final class AutomatonWorkCycle {
    /** Ticks into the work cycle at which its steps happen. */
    public static final int GRAB = 12;
    public static final int RELEASE = 26;
    public static final int BUCKET_DROP = 30;
    public static final int COLLECTION_DURATION = 40;
    public static final int MINING_DURATION = 20;
    public static final int LASER_DURATION = 20;

    public static int duration(AutomatonSpecialization.Worker role) {
        return role == AutomatonSpecialization.Worker.COLLECTOR
                ? COLLECTION_DURATION
                : role == AutomatonSpecialization.Worker.LASER
                ? LASER_DURATION : MINING_DURATION;
    }

    public static final int BUCKET_CAPACITY = 300;

    /** Bucket fill level from 0 (empty) to 3 (full) for the given cargo amount. */
    public static int bucketLevel(int amount, int capacity) {
        // Negative amounts and non-positive capacities throw rather than clamp.
        if (capacity <= 0 || amount < 0) throw new IllegalArgumentException("Invalid cargo capacity");
        if (amount == 0) return 0;
        if (amount >= capacity) return 3;
        return amount * 2 >= capacity ? 2 : 1;
    }

    private AutomatonWorkCycle() {
    }
}
