package com.bravenix.pmkino3.controllers.network;

import com.bravenix.pmkino3.models.network.NetworkState;

import io.reactivex.Observable;

public interface NetworkManager {

    boolean isConnected();

    /**
     * The current state on subscription, then every change.
     */
    Observable<NetworkState> networkState();
}
