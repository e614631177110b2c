/*
 * Registers a listener on the NeoForge event bus that, on every data pack sync, sends the
 * crushing, energizing and crystal growing recipe types plus one production type per station to
 * clients. register must run once for any of this to happen.
 */
package br.com.pritenix.industrialized.recipe;

import br.com.pritenix.industrialized.machine.ProductionStation;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

/**
 * Servers no longer send every recipe to clients; the machine recipe types are sent on each data
 * pack sync so the client's recipe cache and JEI see them.
 */
public final class MachineRecipeSync {
    private MachineRecipeSync() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(MachineRecipeSync::onDatapackSync);
    }

    private static void onDatapackSync(OnDatapackSyncEvent event) {
        event.sendRecipes(MachineRecipes.CRUSHING.get(), MachineRecipes.ENERGIZING.get(),
                MachineRecipes.CRYSTAL_GROWING.get());
        // Iterating over every ProductionStation value means a newly added station is synced with
        // no change here.
        for (ProductionStation station : ProductionStation.values()) {
            event.sendRecipes(MachineRecipes.productionType(station));
        }
    }
}
