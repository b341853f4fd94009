package com.bravenix.pmkino3.models.event;

/**
 * Marker for everything emitted on the EventStream.
 */
public interface Event {
}
