package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneItemFilterMode {
    WHITELIST("whitelist"),
    BLACKLIST("blacklist");

    public static final Codec<ArcaneItemFilterMode> CODEC = Codec.STRING.xmap(
        ArcaneItemFilterMode::byName,
        ArcaneItemFilterMode::serializedName
    );

    private final String serializedName;

    ArcaneItemFilterMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Cycles the two modes, so two calls return to the start.
     */
    public ArcaneItemFilterMode next() {
        return this == WHITELIST ? BLACKLIST : WHITELIST;
    }

    /**
     * An empty filter list lets everything through in either mode; otherwise WHITELIST passes
     * listed entries and BLACKLIST passes the rest.
     */
    public boolean permits(boolean listed, boolean hasFilters) {
        if (!hasFilters) return true;
        return this == WHITELIST ? listed : !listed;
    }

    public static ArcaneItemFilterMode byName(String name) {
        for (ArcaneItemFilterMode value : values()) {
            if (value.serializedName.equals(name)) {
                return value;
            }
        }

        return WHITELIST;
    }
}
