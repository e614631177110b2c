/*
 * Wraps a menu's ContainerData so that each 32-bit value travels as two 16-bit halves and is put
 * back together on arrival. Menus pass their logical data through int32 before addDataSlots, and
 * the wrapper then reports twice the logical count.
 */
package br.com.pritenix.industrialized.fabric.menu;

import net.minecraft.world.inventory.ContainerData;

final class FabricMenuDataSync {
    private static final int WORD_MASK = 0xffff;

    private FabricMenuDataSync() {
    }

    static ContainerData int32(ContainerData logicalData) {
        return new FullWidthContainerData(logicalData);
    }

    // Splits each 32-bit value into two 16-bit transport slots (low word at even index, high word at odd index).
    private static final class FullWidthContainerData implements ContainerData {
        private final ContainerData logicalData;

        private FullWidthContainerData(ContainerData logicalData) {
            this.logicalData = logicalData;
        }

        @Override
        public int get(int transportIndex) {
            // For example, 70000 (0x11170) at logical index 2 reads as 4464 at transport index 4
            // and as 1 at index 5.
            int value = logicalData.get(transportIndex / 2);
            return (transportIndex & 1) == 0 ? value & WORD_MASK : (value >>> Short.SIZE) & WORD_MASK;
        }

        @Override
        public void set(int transportIndex, int transportedValue) {
            int logicalIndex = transportIndex / 2;
            int currentValue = logicalData.get(logicalIndex);
            // Masking drops any sign extension, so a half that arrives as -1 is stored as 0xffff.
            int word = transportedValue & WORD_MASK;
            // Each half replaces only its own 16 bits: writing 4464 to index 4 and then 1 to index
            // 5 rebuilds 70000.
            int combined = (transportIndex & 1) == 0
                    ? (currentValue & 0xffff0000) | word
                    : (currentValue & WORD_MASK) | (word << Short.SIZE);
            logicalData.set(logicalIndex, combined);
        }

        @Override
        public int getCount() {
            return logicalData.getCount() * 2;
        }
    }
}
