/*
 * Defines a module item whose stack size comes from its module type and whose allowed machines
 * form a fixed set. The inventory rules check that set through supports before any category or
 * compatibility test. The tooltip takes one of three paths: automaton modules show a description,
 * the automaton base as their target and their stack limit. Specialization modules list each
 * supported machine, any type-specific notes and their conflicts, while other generic modules add
 * nothing. The private helpers turn enum constants into translation keys, and incompatibilities
 * runs all module types through MachineModuleInventoryRules.areCompatible.
 */
package br.com.pritenix.industrialized.machine.module;

import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** One declared module item with an authoritative set of compatible machine targets. */
public class MachineModuleItem extends Item {
    private final MachineModuleType type;
    private final Set<MachineModuleTarget> compatibleMachines;

    public MachineModuleItem(Properties properties, MachineModuleType type,
                             MachineModuleTarget... compatibleMachines) {
        // The item's stack limit is taken from its type, so one slot cannot hold more of this
        // module than the type allows.
        super(properties.stacksTo(type.maximumStackSize()));
        if (compatibleMachines.length == 0) {
            throw new IllegalArgumentException("A machine module must support at least one machine");
        }
        this.type = type;
        // Set.of rejects duplicate and null elements, so listing the same target twice makes the
        // constructor throw.
        this.compatibleMachines = Set.of(compatibleMachines);
    }

    public MachineModuleType type() {
        return type;
    }

    public MachineModuleCategory category() {
        return type.category();
    }

    public boolean supports(MachineModuleTarget machine) {
        return compatibleMachines.contains(machine);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        // This test comes before the category check because automaton modules are generic and
        // would otherwise hit the early return below.
        if (automatonModule(type)) {
            // Automaton modules: purpose, installation target and maximum stack size.
            tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized."
                + moduleId(type) + ".description").withStyle(ChatFormatting.DARK_AQUA));
            // The stack limit shown is read from the type, the same value the constructor passed
            // to stacksTo.
            tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.automaton_module.installed_in",
                Component.translatable(targetTranslationKey(MachineModuleTarget.AUTOMATON_BASE))
                    .withStyle(ChatFormatting.LIGHT_PURPLE),
                type.maximumStackSize()).withStyle(ChatFormatting.GRAY));
            incompatibilities(tooltip);
            return;
        }
        // Generic modules that are not automaton modules get no lines at all. For specialization
        // modules, sorted() below orders the machines by enum declaration order, so the list is
        // stable whatever order the constructor received.
        if (category() != MachineModuleCategory.SPECIALIZATION) return;
        // Localize the declarative machine list at read time, not when the registry was loaded.
        compatibleMachines.stream().sorted().forEach(machine ->
            tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.specialization.focused_machine",
                Component.translatable(targetTranslationKey(machine))
                    .withStyle(ChatFormatting.LIGHT_PURPLE))
                .withStyle(ChatFormatting.GRAY)));
        if (type == MachineModuleType.AMBIENT_ABSORPTION) {
            tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.ambient_absorption.description")
                .withStyle(ChatFormatting.DARK_AQUA));
            tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.ambient_absorption.overclock")
                .withStyle(ChatFormatting.GRAY));
        }
        if (type == MachineModuleType.CORE_SYNTHESIS) {
            tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.core_synthesis.description")
                .withStyle(ChatFormatting.DARK_AQUA));
        }
        incompatibilities(tooltip);
    }

    /** Automaton modules (as opposed to automaton specialization modules). */
    public static boolean automatonModule(MachineModuleType type) {
        // A type counts here only when it is generic and its constant name starts with AUTOMATON_.
        // A specialization type with that prefix returns false, and renaming a constant changes
        // the result.
        return type.category() == MachineModuleCategory.GENERIC && type.name().startsWith("AUTOMATON_");
    }

    /** Translation-key stem of an automaton module. */
    private static String moduleId(MachineModuleType type) {
        // The five listed types map to stems ending in _module. For example, AUTOMATON_FORTUNE
        // gives automaton_fortune_module and the key
        // tooltip.arcane_realms_industrialized.automaton_fortune_module.description. Any other
        // type falls back to its lower-cased constant name.
        return switch (type) {
            case AUTOMATON_BATTERY -> "automaton_battery_module";
            case AUTOMATON_SERVO -> "automaton_servo_module";
            case AUTOMATON_FORTUNE -> "automaton_fortune_module";
            case AUTOMATON_SILK_TOUCH -> "automaton_silk_touch_module";
            case AUTOMATON_FLUID -> "automaton_fluid_module";
            default -> type.name().toLowerCase(Locale.ROOT);
        };
    }

    private void incompatibilities(Consumer<Component> tooltip) {
        // Lists every module type that conflicts with this one.
        for (MachineModuleType incompatible : MachineModuleType.values()) {
            if (!MachineModuleInventoryRules.areCompatible(type, incompatible)) {
                tooltip.accept(Component.translatable(
                    "tooltip.arcane_realms_industrialized.specialization.incompatible_with",
                    Component.translatable(moduleTranslationKey(incompatible))
                ).withStyle(ChatFormatting.RED));
            }
        }
    }

    private static String targetTranslationKey(MachineModuleTarget target) {
        // A switch expression over an enum with no default must cover every constant, so a new
        // target will not compile until it gets a key here.
        return switch (target) {
            case CRUSHER -> "machine.arcane_realms_industrialized.target.crusher";
            case ARCANE_FURNACE -> "machine.arcane_realms_industrialized.target.arcane_furnace";
            case ENERGY_BATTERY -> "machine.arcane_realms_industrialized.target.energy_battery";
            case ENERGIZER -> "machine.arcane_realms_industrialized.target.energizer";
            case LASER_CRAFTER -> "machine.arcane_realms_industrialized.target.laser_crafter";
            case ALLOY_FURNACE -> "block.arcane_realms_industrialized.alloy_furnace";
            case MECHANICAL_PRESS -> "block.arcane_realms_industrialized.mechanical_press";
            case ASSEMBLY_BENCH -> "block.arcane_realms_industrialized.automaton_assembly_bench";
            case AUTOMATON_BASE -> "block.arcane_realms_industrialized.automaton_base";
            case MAGMATIC_PURIFIER -> "block.arcane_realms_industrialized.magmatic_purifier";
        };
    }

    private static String moduleTranslationKey(MachineModuleType type) {
        // This switch also has no default, so each new module type needs a key before the code
        // compiles. The five automaton modules reuse moduleId, so their item and tooltip keys
        // share one stem.
        return switch (type) {
            // Modules are named by their items, never by enum identifiers.
            case AUTOMATON_BATTERY, AUTOMATON_SERVO, AUTOMATON_FORTUNE, AUTOMATON_SILK_TOUCH,
                AUTOMATON_FLUID -> "item.arcane_realms_industrialized." + moduleId(type);
            case ACCELERATION -> "item.arcane_realms_industrialized.acceleration_module";
            case EFFICIENCY -> "item.arcane_realms_industrialized.efficiency_module";
            case MINERAL_BENEFICIATION ->
                "item.arcane_realms_industrialized.mineral_beneficiation_specialization";
            case ARCANE_BLAST_FURNACE ->
                "item.arcane_realms_industrialized.arcane_blast_furnace_specialization";
            case ARCANE_CULINARY_CHAMBER ->
                "item.arcane_realms_industrialized.arcane_culinary_chamber_specialization";
            case AMBIENT_ABSORPTION ->
                "item.arcane_realms_industrialized.ambient_absorption_specialization";
            case CORE_SYNTHESIS ->
                "item.arcane_realms_industrialized.core_synthesis_specialization";
            case AUTOMATON_COLLECTION ->
                "item.arcane_realms_industrialized.automaton_collection_specialization";
            case AUTOMATON_MINING ->
                "item.arcane_realms_industrialized.automaton_mining_specialization";
            case AUTOMATON_LASER ->
                "item.arcane_realms_industrialized.automaton_laser_specialization";
        };
    }
}
