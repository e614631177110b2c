/*
 * Fixed numbers for range relays, covering link slots, per-tick link energy, battery capacity and
 * recharge, and heartbeat grace, plus the range test.
 */
package br.com.pritenix.industrialized.machine.arcane;

import net.minecraft.core.BlockPos;

/**
 * Regras compartilhadas pelo range relay.
 */
public final class ArcaneRangeRelayTuning {
    public static final int RANGE = 16;
    public static final int LINK_SLOTS = 9;

    public static final int LOCAL_LINK_ENERGY_PER_TICK = 8;
    public static final int DIMENSIONAL_LINK_ENERGY_PER_TICK = 32;

    public static final int RELAY_BATTERY_CAPACITY = 32_000;
    public static final int RELAY_BATTERY_RECHARGE_PER_TICK = 4_000;

    public static final int HEARTBEAT_GRACE_TICKS = 2;

    private ArcaneRangeRelayTuning() {
    }

    /**
     * Compares squared distances, so a position counts when its squared distance is at most 256
     * (RANGE 16 squared), boundary included.
     */
    public static boolean contains(BlockPos center, BlockPos value) {
        return value.distSqr(center) <= RANGE * RANGE;
    }
}
