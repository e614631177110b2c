package br.com.pritenix.industrialized.machine.purifier;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The one purified ore lump shared by every metal without a dedicated item. Its name follows the metal stored on
 * the stack.
 */
public final class PurifiedRawOreItem extends Item {
    public PurifiedRawOreItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        String metal = PurifiedOres.metal(stack);
        if (metal == null) {
            // Shown for the shared lump when the stack has no valid metal, e.g. one taken from a
            // creative tab.
            return Component.translatable("item.arcane_realms_industrialized.purified_raw_ore.unknown");
        }
        return Component.translatable("item.arcane_realms_industrialized.purified_raw_ore", metalName(metal));
    }

    public static Component metalName(String metal) {
        // A metal may have no translation: fall back to its capitalised name with spaces.
        String fallback = metal.isEmpty() ? metal
                : Character.toUpperCase(metal.charAt(0)) + metal.substring(1).replace('_', ' ');
        return Component.translatableWithFallback("metal.arcane_realms_industrialized." + metal, fallback);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        String metal = PurifiedOres.metal(stack);
        if (metal == null) {
            return; // The tooltip stays empty rather than naming an unknown metal.
        }
        // Uses the same dust test as the recipes, so the hint always names the recipe that will
        // actually match.
        boolean dust = !PurifiedOres.dust(metal).isEmpty();
        // Metals with a dust are crushed, the rest are smelted.
        tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.purified_raw."
                        + (dust ? "crush" : "smelt"))
                .withStyle(ChatFormatting.GRAY));
    }
}
