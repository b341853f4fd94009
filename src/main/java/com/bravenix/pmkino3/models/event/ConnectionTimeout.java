package com.bravenix.pmkino3.models.event;

/**
 * A request timed out.
 */
public final class ConnectionTimeout implements Event {
}
