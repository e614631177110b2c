/*
 * Reads the selected skill from the stack and, on the server, asks the cast dispatcher to start
 * it. Held skills then keep the item in use until release, and release tells the dispatcher to
 * stop. The client repeats the held-or-instant choice without calling the dispatcher, so both
 * sides agree on whether the item is in use. Only the main hand can fire.
 */
package br.com.pritenix.industrialized.item.lasercannon;

import br.com.pritenix.api.spell.SpellSelectionStorage;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Laser Cannon catalyst item; casts the selected skill through the dispatcher.
 */
public final class LaserCannonItem extends Item {
    public LaserCannonItem(Properties properties) {
        super(properties);
    }

    public static LaserCannonSkill selected(ItemStack stack) {
        // Any stored index that matches no skill resolves to CONTINUOUS_BEAM in
        // fromSelectionIndex.
        return LaserCannonSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(
                stack, LaserCannonSkill.CONTINUOUS_BEAM.index()));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.FAIL;
        }
        LaserCannonSkill skill = selected(player.getItemInHand(hand));
        if (player instanceof ServerPlayer serverPlayer) {
            // A refused start fails the use, so the item never enters the using state and
            // releaseUsing is not reached.
            if (!LaserCannonCastDispatcher.start(serverPlayer, hand, skill)) {
                return InteractionResult.FAIL;
            }
            // Held skills start item use so that releaseUsing later calls stop; REFRACTOR_PRISM is
            // not held and returns at once.
            if (skill.held()) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        if (skill.held()) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseTicks) {
        if (user instanceof ServerPlayer player) {
            // Called for every server-side release, whichever skill was active.
            LaserCannonCastDispatcher.stop(player);
        }
        return true;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72,000 ticks is an hour of game time, so a held skill runs until the player lets go
        // rather than timing out.
        return 72_000;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The attribute name is built as its own component so it keeps its aqua colour inside the
        // gray wrapper line.
        Component attribute = Component
                .translatable("tooltip.arcane_realms_industrialized.catalyst.attribute.technology")
                .withStyle(ChatFormatting.AQUA);
        tooltip.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.catalyst.attribute", attribute)
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.laser_cannon.pulse")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.accept(Component.translatable("tooltip.arcane_realms_industrialized.laser_cannon.heat")
                .withStyle(ChatFormatting.GOLD));
    }
}
