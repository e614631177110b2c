/*
 * Defines the item for a machine module: it carries one module type, the set of machine targets it
 * fits, and a stack limit taken from the type's category. MachineModuleInventoryRules reads type,
 * category and supports to decide placement. For specialization modules, the hover text lists the
 * focused machines, extra lines for two types, and every module type this one conflicts with.
 */
package br.com.pritenix.industrialized.neoforge.machine.module;

import br.com.pritenix.industrialized.machine.module.MachineModuleCategory;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;
import br.com.pritenix.industrialized.machine.module.MachineModuleType;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class MachineModuleItem extends Item {
    private final MachineModuleType type;
    private final Set<MachineModuleTarget> compatibleMachines;

    public MachineModuleItem(Properties properties, MachineModuleType type, MachineModuleTarget... compatibleMachines) {
        // The stack size comes from the category, so a generic module's stack limit equals the cap
        // used by installedCount. The empty-target check has to follow super, which must be the
        // first statement.
        super(properties.stacksTo(type.category().maximumStackSize()));
        if (compatibleMachines.length == 0) {
            throw new IllegalArgumentException("A machine module must support at least one machine");
        }
        this.type = type;
        // Set.of throws on duplicate or null targets, so each target must be passed exactly once.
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
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag flag
    ) {
        // Generic modules get no extra tooltip lines.
        if (category() != MachineModuleCategory.SPECIALIZATION) {
            return;
        }

        // Targets are sorted in enum order so the list reads the same on every hover, whatever
        // order the set iterates in.
        compatibleMachines.stream()
                .sorted()
                .forEach(machine -> {
                    final Component machineName = Component.translatable(targetTranslationKey(machine))
                            .withStyle(ChatFormatting.LIGHT_PURPLE);
                    tooltip.accept(Component.translatable(
                            "tooltip.arcane_realms_industrialized.specialization.focused_machine",
                            machineName
                    ).withStyle(ChatFormatting.GRAY));
                });

        if (type == MachineModuleType.AMBIENT_ABSORPTION) {
            tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.ambient_absorption.description")
                    .withStyle(ChatFormatting.DARK_AQUA));
            tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.ambient_absorption.overclock")
                    .withStyle(ChatFormatting.GRAY));
        }

        if (type == MachineModuleType.CORE_SYNTHESIS) {
            tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.core_synthesis.description")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }

        // Every type, this one included, goes through areCompatible, so a conflict declared by
        // either side shows a red line; a type incompatible with itself would list itself.
        for (MachineModuleType incompatible : MachineModuleType.values()) {
            if (MachineModuleInventoryRules.areCompatible(type, incompatible)) {
                continue;
            }
            tooltip.accept(Component.translatable(
                    "tooltip.arcane_realms_industrialized.specialization.incompatible_with",
                    Component.translatable(moduleTranslationKey(incompatible))
            ).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * The switch expression has no default, so adding a target constant fails to compile until a
     * key is added here; the same holds for moduleTranslationKey.
     */
    private static String targetTranslationKey(MachineModuleTarget target) {
        return switch (target) {
            case CRUSHER -> "machine.arcane_realms_industrialized.target.crusher";
            case ARCANE_FURNACE -> "machine.arcane_realms_industrialized.target.arcane_furnace";
            case ENERGY_BATTERY -> "machine.arcane_realms_industrialized.target.energy_battery";
            case ENERGIZER -> "machine.arcane_realms_industrialized.target.energizer";
        };
    }

    private static String moduleTranslationKey(MachineModuleType type) {
        return switch (type) {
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
        };
    }
}
