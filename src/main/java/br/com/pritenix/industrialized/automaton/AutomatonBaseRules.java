/*
 * Validated settings for one automaton, turned into a work area around a Home. The area is rebuilt
 * on each call to area, contains, keepsRamp or permits, with nothing cached. permits passes a
 * target only when home, dimension, specialization, area and filter checks all agree.
 */
package br.com.pritenix.industrialized.automaton;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public record AutomatonBaseRules(
	AutomatonSpecialization specialization,
	int range,
	AutomatonTargetFilter filter,
	AutomatonWorkArea.Side side,
	Optional<AutomatonWorkArea> copiedArea,
	AutomatonWorkArea.Vertical vertical) {
	public static final int MIN_RANGE = 1;
	public static final int MAX_RANGE = 32;
	public static final int DEFAULT_RANGE = 8;
	/**
	 * Home equality is record equality over identity, dimension and all three coordinates, and
	 * permits relies on it to match a worker to its base.
	 */
	public record Home(UUID identity, String dimension, int x, int y, int z) {
		public Home {
			Objects.requireNonNull(identity, "identity");
			Objects.requireNonNull(dimension, "dimension");
			if (dimension.isBlank()) throw new IllegalArgumentException("Empty dimension");
		}
	}

	/**
	 * Defaults to NORTH, no copied area and BASE_LAYER, and the compact constructor's checks still
	 * run.
	 */
	public AutomatonBaseRules(AutomatonSpecialization role, int range, AutomatonTargetFilter filter) {
		this(role, range, filter, AutomatonWorkArea.Side.NORTH, Optional.empty(), AutomatonWorkArea.Vertical.BASE_LAYER);
	}

	public AutomatonBaseRules(AutomatonSpecialization role, int range, AutomatonTargetFilter filter,
		AutomatonWorkArea.Side side, Optional<AutomatonWorkArea> copiedArea) {
		this(role, range, filter, side, copiedArea, AutomatonWorkArea.Vertical.BASE_LAYER);
	}

	public AutomatonBaseRules {
		Objects.requireNonNull(specialization, "specialization");
		Objects.requireNonNull(filter, "filter");
		Objects.requireNonNull(side, "side");
		Objects.requireNonNull(copiedArea, "copiedArea");
		Objects.requireNonNull(vertical, "vertical");
		if (specialization != AutomatonSpecialization.COLLECTION && copiedArea.isPresent())
			throw new IllegalArgumentException("Only collection copies areas");
		// Bounds are inclusive: range 1 and 32 pass, while 0 or 33 throw.
		if (range < MIN_RANGE || range > MAX_RANGE) throw new IllegalArgumentException("Invalid automaton range");
	}

	public static AutomatonBaseRules initial(AutomatonSpecialization specialization) {
		return new AutomatonBaseRules(specialization, DEFAULT_RANGE, AutomatonTargetFilter.initial(specialization));
	}

	public AutomatonWorkArea area(Home home) {
		// A copied area is returned as is, ignoring range, side and vertical; the constructor
		// allows one only for COLLECTION.
		if (copiedArea.isPresent()) return copiedArea.get();
		boolean mining = specialization.breaksBlocks();
		// Only block-breaking roles pass a side, and the others return this plane unchanged.
		AutomatonWorkArea plane = AutomatonWorkArea.around(home, range, mining ? side : null);
		if (!mining) return plane;
		// Keeps the plane's X and Z bounds but spans Y from layer minus below to layer plus above.
		int layer = vertical.layer(home);
		return new AutomatonWorkArea(plane.minX(), layer - vertical.below(), plane.minZ(),
			plane.maxX(), layer + vertical.above(), plane.maxZ());
	}

	public boolean keepsRamp(Home home, int x, int y, int z) {
		return specialization == AutomatonSpecialization.MINING && copiedArea.isEmpty()
			&& area(home).keepsRamp(side, x, y, z);
	}

	public boolean contains(Home home, double x, double y, double z) {
		return area(home).contains(x, y, z);
	}

	public boolean permits(Home actualHome, Home workerHome, AutomatonSpecialization.Worker worker,
		AutomatonSpecialization.Target target, String targetDimension, double x, double y, double z,
		String resourceId, Predicate<String> belongsToTag) {
		// A null actualHome gives false rather than throwing, because the null check
		// short-circuits before equals.
		return actualHome != null && actualHome.equals(workerHome) && actualHome.dimension().equals(targetDimension)
			&& specialization.accepts(worker, target) && contains(actualHome, x, y, z)
			&& filter.permits(resourceId, belongsToTag);
	}
}
