/*
 * Two shared instances, handed out by connected and notConnected, stand for the two states, and
 * the private constructor makes them the only ones. equals and hashCode still compare the flag and
 * so stay consistent with each other.
 */
package com.bravenix.pmkino3.models.auth;

/**
 * Connection state of a wearable device; equal states compare equal so streams can drop repeats.
 */
public final class ConnectionState {

    private static final ConnectionState CONNECTED = new ConnectionState(true);
    private static final ConnectionState NOT_CONNECTED = new ConnectionState(false);

    private final boolean connected;

    private ConnectionState(boolean connected) {
        this.connected = connected;
    }

    public static ConnectionState connected() {
        return CONNECTED;
    }

    public static ConnectionState notConnected() {
        return NOT_CONNECTED;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ConnectionState && connected == ((ConnectionState) o).connected);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal states share a hash of 1 for connected and 0 otherwise.
        return connected ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ConnectionState{" + (connected ? "CONNECTED" : "NOT_CONNECTED") + '}';
    }
}
