/*
 * Holds the string identifiers for this mod's content: the mod namespace, machine blocks, machine
 * parts and modules, further content names and the creative tab. The class only exposes constants
 * and cannot be instantiated.
 */
package br.com.pritenix.industrialized.common;

public final class IndustrializedContentIds {
    /**
     * Namespace for every id below; the channel and endpoint translation keys in this package
     * spell the same string out literally rather than reading this constant.
     */
    public static final String MOD_ID = "arcane_realms_industrialized";

    /**
     * Machine ids; energy_battery, arcane_furnace and crusher are the same strings
     * ArcaneEndpointType writes as serialized names.
     */
    public static final String CRUSHER = "crusher";
    public static final String ARCANE_FURNACE = "arcane_furnace";
    public static final String ENERGY_BATTERY = "energy_battery";
    public static final String ENERGIZER = "energizer";

    public static final String MACHINE_CASING = "machine_casing";
    public static final String ACCELERATION_MODULE = "acceleration_module";
    public static final String EFFICIENCY_MODULE = "efficiency_module";
    public static final String MINERAL_BENEFICIATION_SPECIALIZATION = "mineral_beneficiation_specialization";
    public static final String ARCANE_BLAST_FURNACE_SPECIALIZATION = "arcane_blast_furnace_specialization";
    public static final String ARCANE_CULINARY_CHAMBER_SPECIALIZATION = "arcane_culinary_chamber_specialization";
    public static final String AMBIENT_ABSORPTION_SPECIALIZATION = "ambient_absorption_specialization";
    public static final String CORE_SYNTHESIS_SPECIALIZATION = "core_synthesis_specialization";
    public static final String ARCANE_COORDINATOR = "arcane_coordinator";
    public static final String UNIVERSAL_ARCANE_CONNECTOR = "universal_arcane_connector";

    public static final String CRUSHING = "crushing";
    public static final String ENERGIZING = "energizing";
    public static final String IRON_DUST = "iron_dust";
    public static final String GOLD_DUST = "gold_dust";
    public static final String COPPER_DUST = "copper_dust";
    public static final String MANA_DRILL = "mana_drill";
    public static final String MANA_DRILL_ROTOR = "mana_drill_rotor";

    public static final String CREATIVE_TAB = "industrialized";

    /**
     * Private constructor keeps this a constants-only holder.
     */
    private IndustrializedContentIds() {
    }
}
