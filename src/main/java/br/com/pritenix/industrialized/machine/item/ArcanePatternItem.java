/*
 * Holds a single pattern whose encoded recipe lives in a data component. Its tooltip works in
 * three ways. With no component it shows a blank line. A processing pattern shows its result, then
 * an input/output summary followed by each non-empty input and every output with counts. Any other
 * pattern shows its result and then its recipe id.
 */
package br.com.pritenix.industrialized.machine.item;

import br.com.pritenix.industrialized.machine.arcane.ArcanePatternData;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class ArcanePatternItem extends Item {
    public ArcanePatternItem(Properties properties) {
        // Caps the stack size at one, whatever the passed properties set.
        super(properties.stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        ArcanePatternData pattern = stack.get(IndustrializedDataComponents.ARCANE_PATTERN_RECIPE.get());
        // A missing component means the pattern is unencoded, so only the blank line is shown.
        if (pattern == null) {
            tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.arcane_pattern.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.arcane_pattern.encoded",
                pattern.result().getHoverName()).withStyle(ChatFormatting.AQUA));
        if (pattern.isProcessing()) {
            // The input count skips empty slots, but the output count is the full list size. For
            // example, ingredients [2 iron, empty, 1 gold] with two results shows 2 inputs and 2
            // outputs.
            tooltip.accept(Component.translatable(
                    "tooltip.arcane_realms_industrialized.arcane_pattern.processing",
                    pattern.ingredients().stream().filter(input -> !input.isEmpty()).count(),
                    pattern.results().size()).withStyle(ChatFormatting.GRAY));
            for (ItemStack input : pattern.ingredients()) {
                // Empty slots are skipped here too, so the listed inputs match the header count.
                if (input.isEmpty()) {
                    continue;
                }
                tooltip.accept(Component.translatable(
                        "tooltip.arcane_realms_industrialized.arcane_pattern.input",
                        input.getCount(), input.getHoverName()).withStyle(ChatFormatting.GRAY));
            }
            for (ItemStack output : pattern.results()) {
                tooltip.accept(Component.translatable(
                        "tooltip.arcane_realms_industrialized.arcane_pattern.output",
                        output.getCount(), output.getHoverName()).withStyle(ChatFormatting.AQUA));
            }
        } else {
            // Non-processing patterns show only the recipe id's identifier, in dark gray.
            tooltip.accept(Component.literal(pattern.recipeId().identifier().toString())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
