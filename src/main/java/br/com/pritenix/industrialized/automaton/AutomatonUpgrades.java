package br.com.pritenix.industrialized.automaton;

/**
 * Upgrade modules of an automaton, clamped to their stack limits.  Battery
 * modules raise capacity, servo modules raise speed, and silk touch disables
 * fortune.
 */
public record AutomatonUpgrades(int battery, int servo, int fortune, boolean silkTouch, boolean fluids) {
    public static final int BASE_BATTERY = 8000;
    public static final int BATTERY_PER_MODULE = 4000;
    public static final int MAX_STACK = 5;
    public static final int MAX_FORTUNE = 3;
    public static final double SPEED_PER_MODULE = 0.10D;
    /** Tank sizes of the base and of a robot. */
    public static final int BASE_TANK = 16_000;
    public static final int ROBOT_TANK = 4_000;
    public static final AutomatonUpgrades NONE =
            new AutomatonUpgrades(0, 0, 0, false, false);

    /**
     * Out-of-range counts are clamped, not rejected; silk touch forces fortune to 0.
     */
    public AutomatonUpgrades {
        battery = Math.clamp(battery, 0, MAX_STACK);
        servo = Math.clamp(servo, 0, MAX_STACK);
        fortune = silkTouch ? 0 : Math.clamp(fortune, 0, MAX_FORTUNE);
    }

    /**
     * E.g. 5 battery modules give 8000 + 4000 * 5 = 28000.
     */
    public int batteryCapacity() { return BASE_BATTERY + BATTERY_PER_MODULE * battery; }

    /**
     * E.g. 5 servo modules give a 1.5 multiplier.
     */
    public double speedMultiplier() { return 1.0D + SPEED_PER_MODULE * servo; }

    public boolean any() {
        return battery > 0 || servo > 0 || fortune > 0 || silkTouch || fluids;
    }
}
