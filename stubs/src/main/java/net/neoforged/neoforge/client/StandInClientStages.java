// Stand-in only (no real counterpart): hooks the client registration events into the stand-in loader; the loader initialises this class on a client load.
package net.neoforged.neoforge.client;

import net.neoforged.fml.loading.StandInLoader;

public final class StandInClientStages {
    static {
        StandInLoader.CLIENT_STAGES.addAll(StandInClient.registrationStages());
    }

    private StandInClientStages() {
    }
}
