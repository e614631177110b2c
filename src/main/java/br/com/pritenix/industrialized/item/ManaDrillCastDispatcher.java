/*
 * Routes Mana Drill cast start and stop calls to one statically held Access implementation.
 * initialize must run before start or stop, which otherwise throw IllegalStateException. A later
 * initialize replaces the earlier implementation, and a null argument fails at once with
 * NullPointerException.
 */
package br.com.pritenix.industrialized.item;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public final class ManaDrillCastDispatcher {
    private static Access access;

    private ManaDrillCastDispatcher() {
    }

    public static void initialize(Access castAccess) {
        access = Objects.requireNonNull(castAccess, "castAccess");
    }

    public static boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill) {
        return access().start(player, hand, skill);
    }

    public static void stop(ServerPlayer player) {
        access().stop(player);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("Mana Drill cast dispatcher is not initialized");
        }
        return access;
    }

    /**
     * start returns whether the cast began; ManaDrillItem fails the use when it returns false.
     */
    public interface Access {
        boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill);

        void stop(ServerPlayer player);
    }
}
