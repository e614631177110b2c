/*
 * Sets up the Mana Drill runtime once: it initializes ManaDrillService, then installs a dispatcher
 * Access whose three methods forward to the ManaDrillService methods of the same names.
 */
package br.com.pritenix.industrialized.item.manadrill;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class ManaDrillRuntime {
    private static boolean initialized;

    private ManaDrillRuntime() {
    }

    /**
     * Synchronized together with the initialized flag, so repeated or concurrent calls set up the
     * service and the dispatcher only once.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // The service is initialized before the dispatcher is installed, so no dispatched call can
        // reach it first.
        ManaDrillService.initialize();
        ManaDrillCastDispatcher.initialize(new ManaDrillCastDispatcher.Access() {
            @Override
            public boolean start(ServerPlayer caster, InteractionHand hand, ManaDrillSkill skill) {
                return ManaDrillService.start(caster, hand, skill);
            }

            @Override
            public void stop(ServerPlayer caster) {
                ManaDrillService.stop(caster);
            }

            @Override
            public void releaseLostRotor(ServerLevel level, ItemStack stack) {
                ManaDrillService.releaseLostRotor(level, stack);
            }
        });
    }
}
