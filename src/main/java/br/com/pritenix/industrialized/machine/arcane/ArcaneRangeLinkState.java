package br.com.pritenix.industrialized.machine.arcane;

/**
 * Estados possíveis para um slot de link do range relay.
 */
public enum ArcaneRangeLinkState {
    EMPTY,
    INVALID,
    INCOMPATIBLE_DIMENSION,
    UNLOADED,
    NO_ENERGY,
    LOADED_PAID;

    /**
     * Indica se o link remoto deve estar disponível como fonte de recursos.
     */
    public boolean grantsAccess() {
        // Only LOADED_PAID grants access; every other state, including UNLOADED and NO_ENERGY,
        // blocks the remote source.
        return this == LOADED_PAID;
    }
}
