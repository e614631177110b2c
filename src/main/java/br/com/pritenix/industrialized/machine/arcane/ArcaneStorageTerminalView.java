/*
 * Turns aggregated entries into the list a terminal displays, first filtering by a search query
 * and then sorting by preferences. Filtering drops null, empty, and zero-amount entries, and a
 * blank or null query keeps everything else. Ordering puts favorites first, then the chosen sort
 * mode in the chosen direction, then registry id and component hash, so entries that tie keep a
 * fixed order. Null preferences fall back to DEFAULT.
 */
package br.com.pritenix.industrialized.machine.arcane;

import br.com.pritenix.industrialized.machine.arcane.ArcaneStorageOperations.StackEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ArcaneStorageTerminalView {
    private ArcaneStorageTerminalView() {
    }

    public static List<StackEntry> apply(
            List<StackEntry> source,
            ArcaneStorageTerminalPreferences preferences,
            String query
    ) {
        ArcaneStorageTerminalPreferences safePreferences = preferences == null ? ArcaneStorageTerminalPreferences.DEFAULT : preferences;
        String normalizedQuery = normalize(query);
        List<StackEntry> result = new ArrayList<>();
        if (source != null) {
            for (StackEntry entry : source) {
                if (entry != null
                        && !entry.prototype().isEmpty()
                        && entry.amount() > 0
                        && matchesNormalized(entry.prototype(), normalizedQuery)) {
                    result.add(entry);
                }
            }
        }
        result.sort(comparator(safePreferences));
        return List.copyOf(result);
    }

    public static boolean matches(ItemStack stack, String query) {
        return stack != null && !stack.isEmpty() && matchesNormalized(stack, normalize(query));
    }

    /**
     * The query is split on whitespace and every token must match. A token starting with '@' must
     * be a substring of the namespace; any other token must appear in the full id, the path, the
     * description key, or the display name.
     */
    private static boolean matchesNormalized(ItemStack stack, String query) {
        if (query.isEmpty()) {
            return true;
        }
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // All fields are lower-cased with Locale.ROOT, like the query, so the default locale's
        // case rules cannot change results.
        String registryId = normalize(itemId.toString());
        String namespace = normalize(itemId.getNamespace());
        String path = normalize(itemId.getPath());
        String descriptionId = normalize(stack.getItem().getDescriptionId());
        String displayName = normalize(stack.getHoverName().getString());
        for (String token : query.split("\\s+")) {
            if (token.isEmpty()) {
                continue;
            }
            if (token.charAt(0) == '@') {
                String requestedNamespace = token.substring(1);
                // A bare "@" token rejects every item.
                if (requestedNamespace.isEmpty() || !namespace.contains(requestedNamespace)) {
                    return false;
                }
            } else if (!registryId.contains(token)
                    && !path.contains(token)
                    && !descriptionId.contains(token)
                    && !displayName.contains(token)) {
                return false;
            }
        }
        return true;
    }

    private static Comparator<StackEntry> comparator(ArcaneStorageTerminalPreferences preferences) {
        Comparator<StackEntry> primary = switch (preferences.sortMode()) {
            // Each primary comparator is ascending here and is reversed below when descending is
            // set.
            case AMOUNT -> Comparator.comparingLong(StackEntry::amount);
            case NAME -> Comparator.comparing(entry -> normalize(entry.prototype().getHoverName().getString()));
            case MOD -> Comparator
                    .comparing((StackEntry entry) -> itemId(entry).getNamespace())
                    .thenComparing(entry -> itemId(entry).getPath());
            case REGISTRY_ID -> Comparator.comparing(entry -> itemId(entry).toString());
        };
        // Only the primary key is reversed; the favorites grouping and the tiebreak keep their
        // order.
        if (preferences.descending()) {
            primary = primary.reversed();
        }
        // Comparing the negated flag puts favorites first, because false sorts before true.
        Comparator<StackEntry> favoritesFirst = Comparator.comparing(entry -> !preferences.isFavorite(itemId(entry)));
        Comparator<StackEntry> deterministic = Comparator
                .comparing((StackEntry entry) -> itemId(entry).toString())
                .thenComparingInt(entry -> ItemStack.hashItemAndComponents(entry.prototype()));
        return favoritesFirst.thenComparing(primary).thenComparing(deterministic);
    }

    private static Identifier itemId(StackEntry entry) {
        return BuiltInRegistries.ITEM.getKey(entry.prototype().getItem());
    }

    private static String normalize(String value) {
        // Strips surrounding whitespace and lower-cases; null becomes an empty string, which
        // matches everything as a query.
        return value == null ? "" : value.strip().toLowerCase(Locale.ROOT);
    }
}
