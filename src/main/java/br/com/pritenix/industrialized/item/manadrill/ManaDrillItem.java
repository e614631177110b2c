/*
 * Runs the Mana Drill's use flow. It reads the selected skill from the stack, returns PASS for two
 * skills, and on the server asks ManaDrillCastDispatcher to start the others. CHANNELED_DRILLING
 * enters a held use, and releasing it calls the dispatcher's stop. Each server inventory tick lets
 * the dispatcher release a lost rotor. The client predicts the same result without dispatching
 * anything.
 */
package br.com.pritenix.industrialized.item.manadrill;

import br.com.pritenix.api.spell.SpellSelectionStorage;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class ManaDrillItem extends Item {
    public ManaDrillItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Offhand use always fails, in line with the catalyst's supportsOffhand returning false.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.FAIL;
        }

        ItemStack stack = player.getItemInHand(hand);
        ManaDrillSkill skill = ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(
                stack,
                ManaDrillSkill.RESONANT_EXCAVATION.index()
        ));
        // PASS lets the click fall through to other handling, so this method never starts these
        // two skills.
        if (skill == ManaDrillSkill.RESONANT_EXCAVATION || skill == ManaDrillSkill.PROSPECTOR_PULSE) {
            return InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer entityPlayer) {
            // A refused start fails the interaction, and no held use begins.
            if (!ManaDrillCastDispatcher.start(entityPlayer, hand, skill)) {
                return InteractionResult.FAIL;
            }
            if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
                // Starting use keeps the item in use until the player releases it, and that
                // release is what routes the end of the channel into releaseUsing.
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.SUCCESS_SERVER;
        }

        // The client cannot know whether the server will refuse start, so it assumes success.
        if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int ticksLeft) {
        // Only a server player's cast is stopped; every entity gets true back.
        if (entity instanceof ServerPlayer serverPlayer) {
            ManaDrillCastDispatcher.stop(serverPlayer);
        }
        return true;
    }

    @Override
    public void inventoryTick(
            ItemStack stack,
            ServerLevel level,
            Entity holder,
            @Nullable EquipmentSlot slot
    ) {
        ManaDrillCastDispatcher.releaseLostRotor(level, stack);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A very long use duration, so a channel ends through release rather than by running out.
        return 72000;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> builder,
            TooltipFlag flag
    ) {
        Component technology = Component.translatable("tooltip.arcane_realms_industrialized.catalyst.attribute.technology")
                .withStyle(ChatFormatting.AQUA);
        builder.accept(Component.translatable(
                "tooltip.arcane_realms_industrialized.catalyst.attribute",
                technology
        ).withStyle(ChatFormatting.GRAY));
    }
}
