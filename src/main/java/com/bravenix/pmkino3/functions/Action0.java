/*
 * No-argument callback run only for its effect, returning nothing.
 */
package com.bravenix.pmkino3.functions;

public interface Action0 {

    void call();
}
