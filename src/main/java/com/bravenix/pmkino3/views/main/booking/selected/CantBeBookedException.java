package com.bravenix.pmkino3.views.main.booking.selected;

/**
 * The performance offers neither reservation nor purchase.
 */
public class CantBeBookedException extends RuntimeException {

    public CantBeBookedException(String message) {
        super(message);
    }
}
