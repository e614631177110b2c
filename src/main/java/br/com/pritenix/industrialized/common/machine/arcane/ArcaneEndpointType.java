/*
 * Lists the block kinds that can serve as endpoints, each with a saved name and flags for energy
 * and item support. The string codec and the translation key both derive from the saved name.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneEndpointType {
    /**
     * Every type supports energy, and only the battery lacks item support.
     */
    ENERGY_BATTERY("energy_battery", true, false),
    ARCANE_FURNACE("arcane_furnace", true, true),
    CRUSHER("crusher", true, true),
    ENERGIZER("energizer", true, true),
    UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector", true, true);

    public static final Codec<ArcaneEndpointType> CODEC = Codec.STRING.xmap(
            ArcaneEndpointType::byName,
            ArcaneEndpointType::serializedName);

    private final String serializedName;
    private final boolean energy;
    private final boolean items;

    ArcaneEndpointType(String serializedName, boolean energy, boolean items) {
        this.serializedName = serializedName;
        this.energy = energy;
        this.items = items;
    }

    public String serializedName() {
        return serializedName;
    }

    public boolean supportsEnergy() {
        return energy;
    }

    public boolean supportsItems() {
        return items;
    }

    public String translationKey() {
        return "machine.arcane_realms_industrialized.endpoint."
                + serializedName;
    }

    /**
     * An unknown or null name decodes as ARCANE_FURNACE rather than failing.
     */
    public static ArcaneEndpointType byName(String name) {
        for (ArcaneEndpointType value : values()) {
            if (value.serializedName.equals(name)) {
                return value;
            }
        }
        return ARCANE_FURNACE;
    }
}
