/*
 * Holds the drill's balance numbers, counted in ticks where a duration is meant, and the cataclysm
 * damage falloff.
 */
package br.com.pritenix.industrialized.item.manadrill;

public final class ManaDrillTuning {
    public static final double CHANNEL_MANA_PER_BLOCK = 3.0D;
    public static final int CHANNEL_INTERVAL_TICKS = 5;
    public static final double CHANNEL_RANGE = 5.5D;
    public static final int CHANNEL_BLOCKS_PER_MASTERY_EXPERIENCE = 4;

    public static final double CATACLYSM_MANA_COST = 72.0D;
    public static final int CATACLYSM_COOLDOWN_TICKS = 25 * 20;
    public static final float CATACLYSM_PROJECTILE_SPEED = 3.15F;
    public static final int CATACLYSM_MAX_FLIGHT_TICKS = 32;
    /**
     * The rotor mark lasts 40 ticks, 8 longer than the longest flight.
     */
    public static final int CATACLYSM_ROTOR_MARK_TICKS = CATACLYSM_MAX_FLIGHT_TICKS + 8;
    public static final double CATACLYSM_MAX_RANGE = 48.0D;
    public static final double CATACLYSM_RADIUS = 8.0D;
    public static final float CATACLYSM_CENTER_DAMAGE = 18.0F;
    public static final float CATACLYSM_EDGE_DAMAGE = 8.0F;
    public static final double CATACLYSM_KNOCKBACK = 1.15D;

    private ManaDrillTuning() {
    }

    // Linear falloff from center damage to edge damage across the radius.
    public static float cataclysmDamage(double distance, double radius) {
        // The ratio is clamped to 0..1, so targets beyond the radius take edge damage; at distance
        // 2 with radius 8, the ratio is 0.25 and the damage is 18 - 10 * 0.25 = 15.5.
        double ratio = Math.min(1.0D, Math.max(0.0D, distance / radius));
        return (float) (CATACLYSM_CENTER_DAMAGE
                + (CATACLYSM_EDGE_DAMAGE - CATACLYSM_CENTER_DAMAGE) * ratio);
    }
}
