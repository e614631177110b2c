// Stand-in for NeoForge's ICapabilityProvider: answers a capability for one object, such as a block entity (not the real code).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    /** Returns the capability, or null when the object does not offer it. */
    T getCapability(O object, C context);
}
