/*
 * Routes Mana Drill cast requests from item code to one Access implementation held in a static
 * field. initialize must run before any start, stop or releaseLostRotor call, or those calls throw
 * IllegalStateException; calling initialize again replaces the earlier Access.
 */
package br.com.pritenix.industrialized.item.manadrill;

import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class ManaDrillCastDispatcher {
    private static Access access;

    private ManaDrillCastDispatcher() {
    }

    public static void initialize(Access castAccess) {
        access = Objects.requireNonNull(castAccess, "castAccess");
    }

    public static boolean start(ServerPlayer caster, InteractionHand hand, ManaDrillSkill skill) {
        return access().start(caster, hand, skill);
    }

    public static void stop(ServerPlayer caster) {
        access().stop(caster);
    }

    public static void releaseLostRotor(ServerLevel level, ItemStack stack) {
        access().releaseLostRotor(level, stack);
    }

    /**
     * Every forwarding method passes through here, so a missing initialize fails with a clear
     * message instead of a NullPointerException.
     */
    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("Mana Drill cast dispatcher is not initialized");
        }
        return access;
    }

    public interface Access {
        boolean start(ServerPlayer caster, InteractionHand hand, ManaDrillSkill skill);

        void stop(ServerPlayer caster);

        void releaseLostRotor(ServerLevel level, ItemStack stack);
    }
}
