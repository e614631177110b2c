// Stand-in for NeoForge's Resource: an immutable kind of thing a handler stores, such as an item or a fluid (not the real code).
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
