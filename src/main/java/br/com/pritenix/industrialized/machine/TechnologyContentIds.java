/*
 * Collects string constants that name content paths and the mod namespace, and turns a path into a
 * full Identifier through IndustrializedContentIds.id. The class only holds static values and has
 * no state or instances.
 */
package br.com.pritenix.industrialized.machine;

import br.com.pritenix.industrialized.IndustrializedContentIds;

import net.minecraft.resources.Identifier;

public final class TechnologyContentIds {
	/**
	 * MOD_ID is a bare string that id() below does not read. Identifiers built here get whatever
	 * namespace IndustrializedContentIds.id supplies.
	 */
	public static final String MOD_ID = "arcane_realms_industrialized";
	/**
	 * The constants from here down are bare paths with no namespace, and passing one to id()
	 * yields a full Identifier. Changing a value changes every identifier built from it.
	 */
	public static final String CRUSHER = "crusher";
	public static final String ARCANE_FURNACE = "arcane_furnace";
	public static final String ENERGY_BATTERY = "energy_battery";
	public static final String ENERGIZER = "energizer";
	public static final String CRYSTAL_GROWTH_CHAMBER = "crystal_growth_chamber";
	public static final String ARCANE_COORDINATOR = "arcane_coordinator";
	public static final String ARCANE_CONTAINER = "arcane_container";
	public static final String ARCANE_STORAGE_TERMINAL = "arcane_storage_terminal";
	public static final String LASER_CRAFTER = "laser_crafter";
	public static final String UNIVERSAL_ARCANE_CONNECTOR = "universal_arcane_connector";
	public static final String ARCANE_RANGE_RELAY = "arcane_range_relay";
	public static final String ARCANE_LINK_CRYSTAL = "arcane_link_crystal";
	public static final String DIMENSIONAL_ARCANE_LINK_CRYSTAL = "dimensional_arcane_link_crystal";
	public static final String MACHINE_CASING = "machine_casing";
	public static final String ADVANCED_MACHINE_CASING = "advanced_machine_casing";
	public static final String MODULE_BASE = "module_base";
	public static final String SPECIALIZATION_BASE = "specialization_base";
	public static final String ARCANE_PATTERN = "arcane_pattern";
	public static final String ARCANE_PATTERN_RECIPE = "arcane_pattern_recipe";
	public static final String ARCANE_STORAGE_TERMINAL_PREFERENCES = "arcane_storage_terminal_preferences";
	public static final String ARCANE_RANGE_LINK_TARGET = "arcane_range_link_target";
	public static final String ACCELERATION_MODULE = "acceleration_module";
	public static final String EFFICIENCY_MODULE = "efficiency_module";
	public static final String MINERAL_BENEFICIATION_SPECIALIZATION = "mineral_beneficiation_specialization";
	public static final String ARCANE_BLAST_FURNACE_SPECIALIZATION = "arcane_blast_furnace_specialization";
	public static final String ARCANE_CULINARY_CHAMBER_SPECIALIZATION = "arcane_culinary_chamber_specialization";
	public static final String AMBIENT_ABSORPTION_SPECIALIZATION = "ambient_absorption_specialization";
	public static final String CORE_SYNTHESIS_SPECIALIZATION = "core_synthesis_specialization";
	public static final String IRON_DUST = "iron_dust";
	public static final String GOLD_DUST = "gold_dust";
	public static final String COPPER_DUST = "copper_dust";
	public static final String MANA_DRILL = "mana_drill";
	public static final String MANA_DRILL_ROTOR = "mana_drill_rotor";
	public static final String MANA_DRILL_ROTOR_DEPLOYED = "mana_drill_rotor_deployed";
	public static final String MANA_DRILL_CATACLYSM_READY_AT = "mana_drill_cataclysm_ready_at";
	public static final String CRUSHING = "crushing";
	public static final String ENERGIZING = "energizing";
	public static final String CRYSTAL_GROWING = "crystal_growing";
	public static final String TECHNOLOGY_TAB = "technology";

	/**
	 * The private constructor keeps this a static holder that is never instantiated.
	 */
	private TechnologyContentIds() {
	}

	/**
	 * Delegates straight to IndustrializedContentIds.id, so this class adds no checks of its own
	 * on the path.
	 */
	public static Identifier id(final String path) {
		return IndustrializedContentIds.id(path);
	}
}
