/*
 * Holds the cannon's constant numbers, grouped by skill. Two helpers turn time on a target into a
 * beam damage multiplier and block hardness into mining ticks. Names ending in TICKS are tick
 * counts, and the heat values use LaserCannonHeat's 0 to 1000 scale. These are compile-time
 * constants, so changing one changes every use.
 */
package br.com.pritenix.industrialized.item.lasercannon;

/**
 * Tuning values for the Laser Cannon's skills.
 */
public final class LaserCannonTuning {
    public static final double PULSE_RANGE = 16.0D;
    public static final float PULSE_DAMAGE = 5.0F;
    public static final int PULSE_INTERVAL_TICKS = 8;
    /**
     * At 140 heat per pulse, seven pulses with no cooling reach 980 of 1000, and the eighth locks
     * the cannon. Pulses 8 ticks apart never wait out the 20-tick cooling delay.
     */
    public static final int PULSE_HEAT = 140;

    public static final double BEAM_RANGE = 24.0D;
    public static final int BEAM_DAMAGE_INTERVAL_TICKS = 4;
    public static final float BEAM_BASE_DAMAGE = 1.5F;
    public static final float BEAM_MAX_RAMP = 3.0F;
    public static final int BEAM_RAMP_TICKS = 60;
    public static final double BEAM_MANA_PER_INTERVAL = 1.2D;
    public static final int BEAM_HEAT_PER_TICK = 12;
    public static final float BEAM_MINING_TICKS_PER_HARDNESS = 6.0F;
    public static final int BEAM_MINING_MIN_TICKS = 6;
    public static final int BEAM_BLOCKS_PER_MASTERY_EXPERIENCE = 4;

    public static final int OVERCHARGE_CHARGE_TICKS = 30;
    public static final double OVERCHARGE_RANGE = 32.0D;
    public static final float OVERCHARGE_DAMAGE = 14.0F;
    public static final float OVERCHARGE_HEAT_BONUS = 1.0F;
    public static final double OVERCHARGE_KNOCKBACK = 1.6D;
    public static final double OVERCHARGE_RECOIL = 0.6D;
    public static final double OVERCHARGE_MANA_COST = 40.0D;
    public static final int OVERCHARGE_COOLDOWN_TICKS = 160;
    public static final double OVERCHARGE_BEAM_RADIUS = 0.55D;
    public static final int GROOVE_COOL_TICKS = 100;

    public static final double PRISM_MANA_COST = 30.0D;
    public static final int PRISM_COOLDOWN_TICKS = 400;
    public static final int PRISM_LIFETIME_TICKS = 160;
    public static final double PRISM_THROW_DISTANCE = 4.0D;
    public static final double PRISM_SPLIT_RADIUS = 8.0D;
    public static final int PRISM_MIN_SPLITS = 3;
    public static final int PRISM_MAX_SPLITS = 5;
    public static final float PRISM_SPLIT_DAMAGE_FACTOR = 0.60F;
    public static final double PRISM_HIT_RADIUS = 0.45D;

    private LaserCannonTuning() {
    }

    /** Damage multiplier that rises linearly from 1 to BEAM_MAX_RAMP over
     * BEAM_RAMP_TICKS of fire on the same target. */
    public static float beamRamp(int ticksOnTarget) {
        // Negative tick counts count as zero, and progress caps at 1. For example, 30 ticks gives
        // 1 + 2 * 0.5 = 2.0, and 60 or more gives 3.0.
        float progress = Math.min(1.0F, Math.max(0, ticksOnTarget) / (float) BEAM_RAMP_TICKS);
        return 1.0F + (BEAM_MAX_RAMP - 1.0F) * progress;
    }

    public static int miningTicks(float hardness) {
        // Hardness 1.5 gives round(9.0) = 9 ticks. Hardness of 1.0 or less hits the 6-tick floor,
        // and so does negative hardness.
        return Math.max(BEAM_MINING_MIN_TICKS,
                Math.round(hardness * BEAM_MINING_TICKS_PER_HARDNESS));
    }
}
