/*
 * Names the six faces of a machine relative to where it faces, and converts between those faces
 * and world directions. A string codec stores a face by its lower-case name. fromWorld inverts
 * toWorld by trying every face in turn.
 */
package br.com.pritenix.industrialized.machine;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.Direction;

public enum MachineRelativeFace {
	FRONT,
	BACK,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM;

	/**
	 * Decoding never fails: an unknown or null name becomes FRONT.
	 */
	public static final Codec<MachineRelativeFace> CODEC = Codec.STRING.xmap(
		MachineRelativeFace::byName,
		MachineRelativeFace::serializedName
	);

	public MachineRelativeFace next() {
		MachineRelativeFace[] values = values();
		// Cycling wraps from BOTTOM back to FRONT, in declaration order.
		return values[(ordinal() + 1) % values.length];
	}

	public String serializedName() {
		return name().toLowerCase(Locale.ROOT);
	}

	public static MachineRelativeFace byName(String name) {
		if (name != null) {
			for (MachineRelativeFace face : values()) {
				if (face.serializedName().equals(name)) {
					return face;
				}
			}
		}

		return FRONT;
	}

	public Direction toWorld(Direction front) {
		// A vertical front is treated as NORTH, so the side faces always map to horizontal
		// directions.
		Direction horizontal = front.getAxis().isHorizontal() ? front : Direction.NORTH;
		return switch (this) {
			case FRONT -> horizontal;
			case BACK -> horizontal.getOpposite();
			case LEFT -> horizontal.getCounterClockWise();
			case RIGHT -> horizontal.getClockWise();
			case TOP -> Direction.UP;
			case BOTTOM -> Direction.DOWN;
		};
	}

	/**
	 * If no face matches the world direction, the result falls back to FRONT.
	 */
	public static MachineRelativeFace fromWorld(Direction front, Direction world) {
		for (MachineRelativeFace face : values()) {
			if (face.toWorld(front) == world) {
				return face;
			}
		}

		return FRONT;
	}
}
