package com.bravenix.pmkino3.interfaces.wearable;

import android.content.Context;

/**
 * Keeps a connected device (watch) up to date with the phone's state.
 */
public interface DeviceMessageHandler {

    void init(Context context);
}
