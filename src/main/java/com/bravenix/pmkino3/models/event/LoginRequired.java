package com.bravenix.pmkino3.models.event;

/**
 * The server requires a signed-in user (HTTP 403).
 */
public final class LoginRequired implements Event {
}
