/*
 * Three-argument callback consuming three independently typed values, returning nothing.
 */
package com.bravenix.pmkino3.functions;

public interface Action3<A, B, C> {

    void call(A a, B b, C c);
}
