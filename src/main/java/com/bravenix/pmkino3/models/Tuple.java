/*
 * Immutable pair of two values, built only through create, whose equality, hash code and text form
 * all come from both components, so two pairs holding equal values compare equal.
 */
package com.bravenix.pmkino3.models;

import java.util.Objects;

public final class Tuple<A, B> {

    public final A first;
    public final B second;

    private Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple<A, B> create(A first, B second) {
        return new Tuple<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tuple)) return false;
        Tuple<?, ?> tuple = (Tuple<?, ?>) o;
        // Objects.equals lets either component be null, and two nulls count as a match.
        return Objects.equals(first, tuple.first) && Objects.equals(second, tuple.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "Tuple{" + first + ", " + second + '}';
    }
}
