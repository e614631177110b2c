package br.com.pritenix.industrialized.automaton;

/**
 * Job an automaton base is set up for.  It decides which kind of robot may
 * work, and whether the work targets dropped items or world blocks.
 */
public enum AutomatonSpecialization {
    NONE("none"),
    COLLECTION("collection"),
    MINING("mining"),
    LASER("laser");

    public enum Worker { COLLECTOR, EXCAVATOR, LASER }

    public enum Target { DROPPED_ITEM, WORLD_BLOCK }

    private final String id;

    AutomatonSpecialization(String id) { this.id = id; }

    public String id() { return id; }

    /**
     * A worker is accepted only by the matching specialization; NONE accepts no worker at all.
     */
    public boolean accepts(Worker worker) {
        return (this == COLLECTION && worker == Worker.COLLECTOR)
                || (this == MINING && worker == Worker.EXCAVATOR)
                || (this == LASER && worker == Worker.LASER);
    }

    /**
     * COLLECTION pairs only with dropped items, MINING and LASER only with world blocks.
     */
    public boolean accepts(Worker worker, Target output) {
        return accepts(worker) && (
                (this == COLLECTION && output == Target.DROPPED_ITEM)
                        || (breaksBlocks() && output == Target.WORLD_BLOCK));
    }

    public boolean breaksBlocks() { return this == MINING || this == LASER; }

    public boolean hasStorage() { return this == COLLECTION || this == LASER; }

    /**
     * Unknown or null ids fall back to NONE instead of failing.
     */
    public static AutomatonSpecialization byId(String id) {
        for (AutomatonSpecialization value : values()) if (value.id.equals(id)) return value;
        return NONE;
    }
}
