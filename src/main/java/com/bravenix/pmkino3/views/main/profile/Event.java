package com.bravenix.pmkino3.views.main.profile;

/**
 * Requests a profile fragment sends to ProfileActivity through its notification subject.
 */
public enum Event {
    REGISTER
}
