package com.bravenix.pmkino3.utils.wearable.exceptions;

/**
 * The connection to a wearable failed or there is no wearable to talk to.
 */
public class WearableConnectionException extends Exception {

    public WearableConnectionException(String message) {
        super(message);
    }
}
