// Stand-in for NeoForge's TriState: true, false or default (not the real code).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;

    public boolean isFalse() {
        return this == FALSE;
    }
}
