/*
 * Single-argument function mapping a value of type T to R.
 */
package com.bravenix.pmkino3.functions;

public interface Func1<T, R> {

    R call(T t);
}
