// Stand-in for NeoForge's ResourceStack: a resource with an amount (not the real code).
package net.neoforged.neoforge.transfer.resource;

public record ResourceStack<T extends Resource>(T resource, int amount) {
}
