package br.com.pritenix.industrialized.machine.arcane;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

/**
 * Combina e ordena recursos de vários escopos.
 *
 * <p>Na deduplicação, a primeira ocorrência de cada endereço global prevalece, na ordem dos
 * escopos recebidos. A ordenação de um escopo é pela distância ao centro e, em empate, pelo
 * endereço global do bloco.</p>
 */
public final class ArcaneScopeOrdering {
    private ArcaneScopeOrdering() {
    }

    public static <T> List<T> deduplicate(
            List<? extends List<? extends T>> orderedScopes,
            Function<T, ArcaneGlobalBlockAddress> address
    ) {
        // Insertion order is kept and putIfAbsent keeps the first value per address, so earlier
        // scopes take priority.
        Map<ArcaneGlobalBlockAddress, T> unique = new LinkedHashMap<>();
        for (List<? extends T> scope : orderedScopes) {
            for (T value : scope) {
                unique.putIfAbsent(address.apply(value), value);
            }
        }
        return List.copyOf(unique.values());
    }

    public static <T> List<T> orderedScope(
            List<? extends T> values,
            Function<T, ArcaneGlobalBlockAddress> address,
            BlockPos center
    ) {
        List<T> result = new ArrayList<>(values);
        result.sort((left, right) -> {
            ArcaneGlobalBlockAddress leftAddress = address.apply(left);
            ArcaneGlobalBlockAddress rightAddress = address.apply(right);
            // Nearest comes first; equal distances are broken by address order so sorting is
            // deterministic.
            int distance = Double.compare(
                    leftAddress.position().distSqr(center),
                    rightAddress.position().distSqr(center)
            );
            return distance != 0 ? distance : leftAddress.compareTo(rightAddress);
        });
        return List.copyOf(result);
    }
}
