/*
 * Normalizes resource ids and tag entries into a whitelist or blacklist and answers whether an id
 * passes it. The compact constructor strips each entry, validates it, drops blank ones and removes
 * duplicates in order. permits then compares exact ids directly and hands tag entries to a test
 * supplied by the caller.
 */
package br.com.pritenix.industrialized.automaton;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/** Validated whitelist or blacklist of resource ids and {@code #}tags. */
public record AutomatonTargetFilter(AutomatonTargetFilter.Mode mode, List<String> entries) {
    public static final int MAX_ENTRIES = 64;

    public AutomatonTargetFilter {
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(entries, "entries");
        // The size limit is checked before blanks and duplicates are removed, so 65 entries fail
        // even if they would shrink to fewer.
        if (entries.size() > MAX_ENTRIES) throw new IllegalArgumentException("Too many automaton filters");
        entries = entries.stream().map(entry -> {
            String trimmed = Objects.requireNonNull(entry, "filter entry").strip();
            if (trimmed.isEmpty()) return trimmed;
            String id = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
            // The 256-character limit counts the leading # of a tag entry.
            if (trimmed.length() > 256 || !ID.matcher(id).matches())
                throw new IllegalArgumentException("Invalid resource filter: " + trimmed);
            return trimmed;
        }).filter(entry -> !entry.isEmpty()).distinct().toList();
    }

    private static final Pattern ID =
            Pattern.compile("[a-z0-9_.-]+:[a-z0-9/._-]+");

    public static AutomatonTargetFilter initial(AutomatonSpecialization specialization) {
        // A collection base starts with an empty blacklist, which passes every well-formed id;
        // other specializations start with an empty whitelist, which passes none.
        return new AutomatonTargetFilter(specialization == AutomatonSpecialization.COLLECTION ? Mode.BLACKLIST : Mode.WHITELIST, List.of());
    }

    /**
     * Resolves an exact resource id against filter entries.  Entries beginning
     * with {@code #} are tags; the caller provides the tag membership test.
     */
    public boolean permits(String resourceId, Predicate<String> belongsToTag) {
        // A malformed id fails before the mode is applied, so even a blacklist refuses it.
        if (resourceId == null || !ID.matcher(resourceId).matches()) return false;
        Objects.requireNonNull(belongsToTag, "belongsToTag");
        boolean listed = entries.stream().anyMatch(entry -> {
            if (entry.startsWith("#")) return belongsToTag.test(entry.substring(1));
            return entry.equals(resourceId);
        });
        return mode == Mode.WHITELIST ? listed : !listed;
    }

    public enum Mode { WHITELIST, BLACKLIST }
}
