/*
 * Names the three channel kinds and maps each one to a serialized string and a translation key. It
 * also checks whether an endpoint type supports that kind.
 */
package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneChannelKind {
	ENERGY("energy"),
	ITEMS("items"),
	FLUIDS("fluids");

	public static final Codec<ArcaneChannelKind> CODEC =
			Codec.STRING.xmap(ArcaneChannelKind::byName, ArcaneChannelKind::serializedName);

	private final String serializedName;

	ArcaneChannelKind(final String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return this.serializedName;
	}

	public String translationKey() {
		return "machine.arcane_realms_industrialized.channel." + this.serializedName;
	}

	public boolean supports(final ArcaneEndpointType type) {
		return switch (this) {
			case ENERGY -> type.supportsEnergy();
			case ITEMS -> type.supportsItems();
			case FLUIDS -> type.supportsFluids();
		};
	}

	/**
	 * Unknown or null names fall back to ENERGY, so decoding through CODEC never fails on a bad
	 * string.
	 */
	public static ArcaneChannelKind byName(final String name) {
		for (final ArcaneChannelKind kind : values()) {
			if (kind.serializedName.equals(name)) {
				return kind;
			}
		}
		return ENERGY;
	}
}
