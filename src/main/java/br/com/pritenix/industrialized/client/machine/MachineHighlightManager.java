package br.com.pritenix.industrialized.client.machine;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * Remembers which machine the player asked to see highlighted, and until when.
 */
public final class MachineHighlightManager {
    private static final long DURATION_MILLIS = 5_000L;

    private static @Nullable BlockPos highlighted;
    private static long highlightUntil;

    private MachineHighlightManager() {
    }

    public static void highlight(Minecraft minecraft, BlockPos pos) {
        highlighted = pos.immutable();
        highlightUntil = System.currentTimeMillis() + DURATION_MILLIS;
    }
}
