// Stand-in for Minecraft's FeatureFlagSet: a set of enabled feature flags (not the real code).
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public FeatureFlagSet {
        flags = Set.copyOf(flags);
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }
}
