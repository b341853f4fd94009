/*
 * Immutable triple of three values, built only through create, whose equality, hash code and text
 * form come from all three components, so triples holding equal values compare equal.
 */
package com.bravenix.pmkino3.models;

import java.util.Objects;

public final class Tuple3<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    private Tuple3(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Tuple3<A, B, C> create(A first, B second, C third) {
        return new Tuple3<>(first, second, third);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another Tuple3 can match; a Tuple with the same first two values does not, because
        // the two classes are unrelated.
        if (!(o instanceof Tuple3)) return false;
        Tuple3<?, ?, ?> tuple = (Tuple3<?, ?, ?>) o;
        return Objects.equals(first, tuple.first) && Objects.equals(second, tuple.second)
                && Objects.equals(third, tuple.third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "Tuple3{" + first + ", " + second + ", " + third + '}';
    }
}
