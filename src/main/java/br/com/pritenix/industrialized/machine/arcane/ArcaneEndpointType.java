/*
 * Names each kind of machine that can sit on an Arcane network and records which of energy, items
 * and fluids it can exchange. Its string name is used both for saving and for building translation
 * keys. Decoding goes through byName, so unknown names load as ARCANE_FURNACE instead of failing.
 */
package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneEndpointType {
    /**
     * Flags are energy, items, fluids in that order; every type here supports energy, only
     * ENERGY_BATTERY lacks items and only UNIVERSAL_ARCANE_CONNECTOR carries fluids.
     */
    ENERGY_BATTERY("energy_battery", true, false, false),
    ARCANE_FURNACE("arcane_furnace", true, true, false),
    CRUSHER("crusher", true, true, false),
    ENERGIZER("energizer", true, true, false),
    CRYSTAL_GROWTH_CHAMBER("crystal_growth_chamber", true, true, false),
    ARCANE_STORAGE_TERMINAL("arcane_storage_terminal", true, true, false),
    UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector", true, true, true),
    ALLOY_FURNACE("alloy_furnace", true, true, false),
    MECHANICAL_PRESS("mechanical_press", true, true, false),
    AUTOMATON_ASSEMBLY_BENCH("automaton_assembly_bench", true, true, false),
    AUTOMATON_BASE("automaton_base", true, true, false),
    MAGMATIC_PURIFIER("magmatic_purifier", true, true, false);

    /**
     * Encodes as the serialized name, so changing a constant's string would make existing saved
     * entries load as the fallback type.
     */
    public static final Codec<ArcaneEndpointType> CODEC = Codec.STRING.xmap(
        ArcaneEndpointType::byName,
        ArcaneEndpointType::serializedName
    );

    private final String serializedName;
    private final boolean energy;
    private final boolean items;
    private final boolean fluids;

    ArcaneEndpointType(String serializedName, boolean energy, boolean items, boolean fluids) {
        this.serializedName = serializedName;
        this.energy = energy;
        this.items = items;
        this.fluids = fluids;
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

    public boolean supportsFluids() {
        return fluids;
    }

    /**
     * For CRUSHER this gives machine.arcane_realms_industrialized.endpoint.crusher.
     */
    public String translationKey() {
        return "machine.arcane_realms_industrialized.endpoint." + serializedName;
    }

    public static ArcaneEndpointType byName(String name) {
        for (ArcaneEndpointType value : values()) {
            if (value.serializedName.equals(name)) {
                return value;
            }
        }

        return ARCANE_FURNACE;
    }
}
