/*
 * Formats item counts for display, printing values under 1000 in full and larger ones as truncated
 * K, M or B abbreviations.
 */
package br.com.pritenix.industrialized.client.machine.screen;

final class CompactItemCountFormatter {

    static final int COMPACT_THRESHOLD = 1000;

    private static final String[] SUFFIXES = {"", "K", "M", "B"};

    private CompactItemCountFormatter() {}

    static String format(final int count) {
        if (count < COMPACT_THRESHOLD) {
            return Integer.toString(count);
        }

        long value = count;
        long divisor = 1_000L;
        int suffix = 1;

        // Each pass scales the divisor by 1000 while the value reaches the next unit, stopping at
        // B.
        while (suffix < SUFFIXES.length - 1 && value >= divisor * 1_000L) {
            divisor *= 1_000L;
            suffix++;
        }

        final long whole = value / divisor;

        if (whole >= 10L) {
            return whole + SUFFIXES[suffix];
        }

        // Truncates to one decimal: 1500 gives tenths 15, so "1.5K"; 2000 gives fraction 0, so
        // "2K".
        final long tenths = value * 10L / divisor;
        final long fraction = tenths % 10L;

        return fraction == 0L
                ? (tenths / 10L) + SUFFIXES[suffix]
                : (tenths / 10L) + "." + fraction + SUFFIXES[suffix];
    }
}
