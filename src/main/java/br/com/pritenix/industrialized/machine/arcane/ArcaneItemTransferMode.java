package br.com.pritenix.industrialized.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneItemTransferMode {
    SINGLE("single", 1),
    STACK("stack", 64);

    public static final Codec<ArcaneItemTransferMode> CODEC = Codec.STRING.xmap(
        ArcaneItemTransferMode::byName,
        ArcaneItemTransferMode::serializedName
    );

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

    /**
     * Flips between the two modes, so calling it twice returns the starting mode.
     */
    public ArcaneItemTransferMode next() {
        return this == SINGLE ? STACK : SINGLE;
    }

    public static ArcaneItemTransferMode byName(String name) {
        for (ArcaneItemTransferMode value : values()) {
            if (value.serializedName.equals(name)) {
                return value;
            }
        }

        return STACK;
    }
}
