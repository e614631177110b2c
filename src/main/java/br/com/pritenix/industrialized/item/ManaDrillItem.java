/*
 * Turns a right-click with the Mana Drill into a cast of the skill chosen by the selection index
 * stored on the stack. The two skills shared with PickaxeSkill are passed on. The others are
 * started on the server through ManaDrillCastDispatcher. CHANNELED_DRILLING keeps the item in use
 * until release, when releaseUsing stops the cast.
 */
package br.com.pritenix.industrialized.item;

import br.com.pritenix.magic.SpellSelectionStorage;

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

public final class ManaDrillItem extends Item {
    public ManaDrillItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand casts; an off-hand use fails.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = player.getItemInHand(hand);
        // An index that matches no skill falls back to RESONANT_EXCAVATION.
        ManaDrillSkill skill = ManaDrillSkill.fromSelectionIndex(
                SpellSelectionStorage.selectedIndex(stack, ManaDrillSkill.RESONANT_EXCAVATION.index()));
        // These two skills return PASS, so this item does not handle the use.
        if (skill == ManaDrillSkill.RESONANT_EXCAVATION || skill == ManaDrillSkill.PROSPECTOR_PULSE) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // If the dispatcher refuses the cast, nothing is started and the use fails.
            if (!ManaDrillCastDispatcher.start(serverPlayer, hand, skill)) {
                return InteractionResult.FAIL;
            }
            // Channeled drilling starts a held use, so releaseUsing later reaches stop.
            if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // The client side does not dispatch; it mirrors the server's held use for channeled
        // drilling and otherwise reports SUCCESS.
        if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseTicks) {
        if (user instanceof ServerPlayer player) {
            ManaDrillCastDispatcher.stop(player);
        }
        return true;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72,000 ticks is an hour at 20 ticks per second, so a held use normally ends by release
        // rather than by running out.
        return 72_000;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag flag
    ) {
        // Adds one gray tooltip line that embeds the aqua industrial attribute name.
        Component attribute = Component.translatable("tooltip.arcane_realms_industrialized.catalyst.attribute.industrial")
                .withStyle(ChatFormatting.AQUA);
        tooltip.accept(Component.translatable("tooltip.arcane_realms.catalyst.attribute", attribute)
                .withStyle(ChatFormatting.GRAY));
    }
}
