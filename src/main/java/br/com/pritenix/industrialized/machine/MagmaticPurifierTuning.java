/*
 * Fixed numbers for the magmatic purifier: yields, lava use and capacity, processing time and
 * energy per tick. There is no logic here.
 */
package br.com.pritenix.industrialized.machine;

public final class MagmaticPurifierTuning {
	public static final int ORE_BLOCK_YIELD = 3;
	public static final int RAW_INPUT = 2;
	public static final int RAW_YIELD = 5;
	public static final int LAVA_PER_OPERATION = 100;
	public static final int LAVA_CAPACITY = 4 * 2000;
	public static final int PROCESSING_TICKS = 160;
	public static final int ENERGY_PER_TICK = 30;

	private MagmaticPurifierTuning() {
	}
}
