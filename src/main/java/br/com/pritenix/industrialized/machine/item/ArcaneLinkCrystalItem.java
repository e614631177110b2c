/*
 * Holds a single crystal with a link kind fixed at construction and, optionally, a bound target
 * stored in a data component on the stack. The static helpers read the kind and target from any
 * stack, and isBound combines them. The tooltip always shows the kind. It then shows either an
 * unbound line or the target's dimension, block coordinates and relay id.
 */
package br.com.pritenix.industrialized.machine.item;

import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkKind;
import br.com.pritenix.industrialized.machine.arcane.ArcaneRangeLinkTarget;
import br.com.pritenix.industrialized.registry.IndustrializedDataComponents;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class ArcaneLinkCrystalItem extends Item {
    private final ArcaneRangeLinkKind kind;

    public ArcaneLinkCrystalItem(Properties properties, ArcaneRangeLinkKind kind) {
        // Caps the stack size at one, whatever the passed properties set.
        super(properties.stacksTo(1));
        this.kind = kind;
    }

    public ArcaneRangeLinkKind kind() {
        return kind;
    }

    public static ArcaneRangeLinkKind kind(ItemStack stack) {
        // Any stack whose item is not a crystal yields null, which isBound treats as unbound.
        return stack.getItem() instanceof ArcaneLinkCrystalItem crystal ? crystal.kind() : null;
    }

    public static ArcaneRangeLinkTarget target(ItemStack stack) {
        // Reads the component without checking the item type, so a non-crystal stack carrying it
        // still returns a target; null when the component is absent.
        return stack.get(IndustrializedDataComponents.ARCANE_RANGE_LINK_TARGET.get());
    }

    public static boolean isBound(ItemStack stack) {
        // Both checks are needed: a crystal with no target and a foreign item with the component
        // both count as unbound.
        return kind(stack) != null && target(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        // The key suffix is the enum constant name lowercased with Locale.ROOT, so keys stay the
        // same under any default locale. Cross-dimensional kinds are light purple, the rest aqua.
        tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.arcane_link_crystal.type."
                        + kind.name().toLowerCase(Locale.ROOT))
                .withStyle(kind.crossDimensional() ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA));
        ArcaneRangeLinkTarget target = target(stack);
        if (target == null) {
            tooltip.accept(Component.translatable(
                    "tooltip.arcane_realms_industrialized.arcane_link_crystal.unbound")
                    .withStyle(ChatFormatting.GRAY));
            // Unbound crystals end the tooltip after the kind and unbound lines.
            return;
        }
        tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.arcane_link_crystal.dimension",
                target.address().dimension().toString()).withStyle(ChatFormatting.GRAY));
        // X, Y and Z go to the translation as three separate arguments.
        tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.arcane_link_crystal.position",
                target.address().position().getX(),
                target.address().position().getY(),
                target.address().position().getZ()).withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.arcane_link_crystal.identity",
                target.relayId().toString()).withStyle(ChatFormatting.DARK_GRAY));
    }
}
