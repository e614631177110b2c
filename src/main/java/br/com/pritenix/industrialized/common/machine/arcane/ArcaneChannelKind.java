/*
 * Names the two channel kinds, energy and items, gives them a string codec and translation keys,
 * and checks whether an endpoint type can take part in a channel of a given kind.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneChannelKind {
    ENERGY("energy"),
    ITEMS("items");

    public static final Codec<ArcaneChannelKind> CODEC = Codec.STRING.xmap(
            ArcaneChannelKind::byName,
            ArcaneChannelKind::serializedName);

    private final String serializedName;

    ArcaneChannelKind(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public String translationKey() {
        return "machine.arcane_realms_industrialized.channel." + serializedName;
    }

    /**
     * ENERGY asks the type about energy support and ITEMS asks about item support, so
     * ENERGY_BATTERY supports only ENERGY.
     */
    public boolean supports(ArcaneEndpointType type) {
        return this == ENERGY
                ? type.supportsEnergy()
                : type.supportsItems();
    }

    /**
     * An unknown or null name falls back to ENERGY instead of failing, so the codec accepts any
     * string.
     */
    public static ArcaneChannelKind byName(String name) {
        for (ArcaneChannelKind kind : values()) {
            if (kind.serializedName.equals(name)) {
                return kind;
            }
        }
        return ENERGY;
    }
}
