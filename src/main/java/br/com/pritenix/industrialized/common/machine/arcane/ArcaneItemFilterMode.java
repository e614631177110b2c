/*
 * Decides whether an item passes a filter list in whitelist or blacklist mode, toggles between the
 * two modes, and provides a string codec for saving the choice.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneItemFilterMode {
    WHITELIST("whitelist"),
    BLACKLIST("blacklist");

    public static final Codec<ArcaneItemFilterMode> CODEC = Codec.STRING.xmap(
            ArcaneItemFilterMode::byName,
            ArcaneItemFilterMode::serializedName);

    private final String serializedName;

    ArcaneItemFilterMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public ArcaneItemFilterMode next() {
        return this == WHITELIST ? BLACKLIST : WHITELIST;
    }

    /**
     * With no filters set, everything passes in either mode. Otherwise WHITELIST passes listed
     * items and BLACKLIST passes unlisted ones.
     */
    public boolean permits(boolean listed, boolean hasFilters) {
        if (!hasFilters) {
            return true;
        }
        return this == WHITELIST ? listed : !listed;
    }

    /**
     * An unknown or null name falls back to WHITELIST.
     */
    public static ArcaneItemFilterMode byName(String name) {
        for (ArcaneItemFilterMode value : values()) {
            if (value.serializedName.equals(name)) {
                return value;
            }
        }
        return WHITELIST;
    }
}
