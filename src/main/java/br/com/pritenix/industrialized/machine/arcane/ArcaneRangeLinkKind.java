/*
 * Pairs each link type with its per-tick energy cost and with whether it may reach a relay in
 * another dimension; a local link therefore works only within the same dimension, while a
 * dimensional link works anywhere.
 */
package br.com.pritenix.industrialized.machine.arcane;

public enum ArcaneRangeLinkKind {
	LOCAL(ArcaneRangeRelayTuning.LOCAL_LINK_ENERGY_PER_TICK, false),
	DIMENSIONAL(ArcaneRangeRelayTuning.DIMENSIONAL_LINK_ENERGY_PER_TICK, true);

	private final int energyPerTick;
	private final boolean crossDimensional;

	ArcaneRangeLinkKind(int energyPerTick, boolean crossDimensional) {
		this.energyPerTick = energyPerTick;
		this.crossDimensional = crossDimensional;
	}

	public int energyPerTick() { return energyPerTick; }

	public boolean crossDimensional() { return crossDimensional; }

	public boolean supportsDimension(boolean sameDimension) {
		return sameDimension || crossDimensional;
	}
}
