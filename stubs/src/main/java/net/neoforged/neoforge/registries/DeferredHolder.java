// Stand-in for NeoForge's DeferredHolder: a holder that knows its key now and finds its value in the registry once registered (not the real code).
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    private Holder.Reference<R> reference() {
        Registry<R> registry = NeoForgeRegistries.find(key.registry());
        return registry == null ? null : registry.get(key.identifier()).orElse(null);
    }

    /** The registered value; throws when its registry has not registered it yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Holder.Reference<R> reference = reference();
        if (reference == null) {
            // This stub throws IllegalStateException here, where NeoForge's DeferredHolder throws
            // a NullPointerException for an unbound value.
            throw new IllegalStateException("Registry entry not present: " + key.identifier());
        }
        return (T) reference.value();
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder.Reference<R> reference = reference();
        return reference == null ? Stream.empty() : reference.tags();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Holder<?> other && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
