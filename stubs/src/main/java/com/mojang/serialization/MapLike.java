// Stand-in for DataFixerUpper's MapLike: read access to a map-shaped value of some tree format (not the real code).
package com.mojang.serialization;

import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

public interface MapLike<T> {
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();
}
