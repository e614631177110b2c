/*
 * Holds the Mana Drill's channeling and cataclysm constants and scales some of them by mastery
 * level, which is first clamped to 0..10.
 */
package br.com.pritenix.industrialized.item;

public final class ManaDrillTuning {
    public static final double CHANNEL_MANA_PER_BLOCK = 3.0D;
    public static final int CHANNEL_INTERVAL_TICKS = 5;
    public static final double CHANNEL_RANGE = 5.5D;
    public static final int CHANNEL_BLOCKS_PER_MASTERY_EXPERIENCE = 4;
    private static final double CHANNEL_RANGE_PER_LEVEL = 0.10D;

    public static final double CATACLYSM_MANA_COST = 72.0D;
    public static final int CATACLYSM_COOLDOWN_TICKS = 700;
    public static final float CATACLYSM_PROJECTILE_SPEED = 3.15F;
    public static final int CATACLYSM_MAX_FLIGHT_TICKS = 32;
    public static final double CATACLYSM_MAX_RANGE = 48.0D;
    public static final double CATACLYSM_RADIUS = 8.0D;
    public static final float CATACLYSM_CENTER_DAMAGE = 18.0F;
    public static final float CATACLYSM_EDGE_DAMAGE = 8.0F;
    public static final double CATACLYSM_KNOCKBACK = 1.15D;
    private static final float CATACLYSM_SPEED_PER_LEVEL = 0.04F;
    private static final double CATACLYSM_RADIUS_PER_LEVEL = 0.20D;

    private ManaDrillTuning() {
    }

    /**
     * Adds 0.10 per level, so level 10 or above gives 6.5.
     */
    public static double channelRange(int masteryLevel) {
        return CHANNEL_RANGE + CHANNEL_RANGE_PER_LEVEL * clampLevel(masteryLevel);
    }

    public static int channelIntervalTicks(int masteryLevel) {
        // Integer division drops one tick per five levels: levels 0-4 give 5, levels 5-9 give 4
        // and level 10 gives 3. The floor of 3 is reached only at the clamped maximum.
        return Math.max(3, CHANNEL_INTERVAL_TICKS - clampLevel(masteryLevel) / 5);
    }

    /**
     * 3.15 plus 0.04 per level, reaching 3.55 at level 10.
     */
    public static float cataclysmProjectileSpeed(int masteryLevel) {
        return CATACLYSM_PROJECTILE_SPEED + CATACLYSM_SPEED_PER_LEVEL * clampLevel(masteryLevel);
    }

    /**
     * 8.0 plus 0.20 per level, reaching 10.0 at level 10.
     */
    public static double cataclysmRadius(int masteryLevel) {
        return CATACLYSM_RADIUS + CATACLYSM_RADIUS_PER_LEVEL * clampLevel(masteryLevel);
    }

    /**
     * Falls off linearly from 18 at distance 0 to 8 at distance radius. The ratio is held in 0..1,
     * so points beyond the edge still take 8. Distance 4 in radius 8 gives ratio 0.5 and damage
     * 13.
     */
    public static float cataclysmDamage(double distance, double radius) {
        double ratio = Math.min(1.0D, Math.max(0.0D, distance / radius));
        return (float) (CATACLYSM_CENTER_DAMAGE + (CATACLYSM_EDGE_DAMAGE - CATACLYSM_CENTER_DAMAGE) * ratio);
    }

    private static int clampLevel(int masteryLevel) {
        return Math.min(10, Math.max(0, masteryLevel));
    }
}
