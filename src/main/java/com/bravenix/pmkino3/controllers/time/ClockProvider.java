package com.bravenix.pmkino3.controllers.time;

import org.threeten.bp.Clock;

/**
 * Source of the current time and zone.
 */
public class ClockProvider {

    public Clock clock() {
        return Clock.systemDefaultZone();
    }
}
