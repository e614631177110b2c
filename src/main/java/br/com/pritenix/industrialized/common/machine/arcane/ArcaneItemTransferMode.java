/*
 * Sets how many items one transfer operation may move: one in SINGLE, or up to
 * ITEMS_PER_STACK_OPERATION (64) in STACK. It also toggles between the two modes and provides a
 * string codec.
 */
package br.com.pritenix.industrialized.common.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneItemTransferMode {
    SINGLE("single", 1),
    STACK("stack", ArcaneCoordinatorTuning.ITEMS_PER_STACK_OPERATION);

    public static final Codec<ArcaneItemTransferMode> CODEC = Codec.STRING.xmap(
            ArcaneItemTransferMode::byName,
            ArcaneItemTransferMode::serializedName);

    private final String serializedName;
    private final int operationLimit;

    ArcaneItemTransferMode(String serializedName, int operationLimit) {
        this.serializedName = serializedName;
        this.operationLimit = operationLimit;
    }

    public String serializedName() {
        return serializedName;
    }

    public int operationLimit() {
        return operationLimit;
    }

    public ArcaneItemTransferMode next() {
        return this == SINGLE ? STACK : SINGLE;
    }

    /**
     * An unknown or null name falls back to STACK, the larger limit.
     */
    public static ArcaneItemTransferMode byName(String name) {
        for (ArcaneItemTransferMode value : values()) {
            if (value.serializedName.equals(name)) {
                return value;
            }
        }
        return STACK;
    }
}
