/*
 * Two-valued connectivity status: the device is either connected or disconnected.
 */
package com.bravenix.pmkino3.models.network;

public enum NetworkState {
    CONNECTED,
    DISCONNECTED
}
