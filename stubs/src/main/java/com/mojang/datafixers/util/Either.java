// Stand-in for DataFixerUpper's Either: a value of one of two types (not the real code).
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.function.Function;

/**
 * Only map is offered here; DataFixerUpper's Either also has left(), right(), mapLeft, ifLeft and
 * similar methods.
 */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public <T> T map(Function<? super L, ? extends T> leftFunction, Function<? super R, ? extends T> rightFunction) {
        return isLeft ? leftFunction.apply(left) : rightFunction.apply(right);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Either<?, ?> either && either.isLeft == isLeft
                && Objects.equals(either.left, left) && Objects.equals(either.right, right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
