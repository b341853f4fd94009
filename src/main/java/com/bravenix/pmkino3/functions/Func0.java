/*
 * Function that takes no argument and returns a value.
 */
package com.bravenix.pmkino3.functions;

public interface Func0<R> {

    R call();
}
