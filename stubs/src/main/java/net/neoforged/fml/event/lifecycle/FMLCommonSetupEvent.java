// Stand-in for FML's FMLCommonSetupEvent: fired on the mod bus after registration, on both sides (not the real code).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/**
 * Has no enqueueWork, which NeoForge's setup event offers.
 */
public class FMLCommonSetupEvent extends Event {
}
