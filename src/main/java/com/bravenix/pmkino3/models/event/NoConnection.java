package com.bravenix.pmkino3.models.event;

/**
 * The server host could not be resolved.
 */
public final class NoConnection implements Event {
}
