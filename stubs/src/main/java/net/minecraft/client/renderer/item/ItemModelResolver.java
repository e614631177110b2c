// Stand-in for Minecraft's ItemModelResolver: fills an item render state from a stack (no models are baked) (not the real code).
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        // Ignores level, owner and seed and resolves no model, unlike Minecraft.
        state.clear();
        if (!stack.isEmpty()) {
            state.stack = stack.copy();
            state.displayContext = displayContext;
        }
    }
}
