/*
 * Two-argument callback that consumes both values and returns nothing.
 */
package com.bravenix.pmkino3.functions;

public interface Action2<A, B> {

    void call(A a, B b);
}
