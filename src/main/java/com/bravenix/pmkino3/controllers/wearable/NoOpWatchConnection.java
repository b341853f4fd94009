/*
 * Implements WearableConnection with no device behind it. It reports one not-connected state, does
 * nothing on init, and answers every delivery with a Single of false without sending anything.
 */
package com.bravenix.pmkino3.controllers.wearable;

import android.content.Context;

import com.bravenix.pmkino3.interfaces.wearable.WearableConnection;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.auth.ConnectionState;
import com.bravenix.pmkino3.models.auth.LoginState;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;

final class NoOpWatchConnection implements WearableConnection {

    @Override
    public void init(Context context) {
        // NO-OP
    }

    @Override
    public Observable<ConnectionState> connectionStateChanges() {
        // Emits notConnected once and then completes, so an observer that switches on connection
        // state stays in its not-connected branch.
        return Observable.just(ConnectionState.notConnected());
    }

    @Override
    public Single<Boolean> deliverTicketsNotification(Tickets ticket) {
        return Single.just(false);
    }

    @Override
    public Single<Boolean> deliverLoginState(LoginState loginState) {
        return Single.just(false);
    }

    @Override
    public Single<Boolean> deliverTicketsList(Collection<? extends Purchase> purchases) {
        return Single.just(false);
    }
}
