package com.bravenix.pmkino3.models.event;

/**
 * The server rejected the device clock (HTTP 418).
 */
public final class DeviceTimeInvalid implements Event {
}
