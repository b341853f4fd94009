/*
 * Keeps a connected watch in step with the phone's sign-in state and stored purchases. init
 * subscribes to wearable connection changes. While a watch is connected, it follows login state: a
 * signed-in user's login state and ticket list are pushed on every purchases update, and a
 * signed-out state is pushed once. Each delivery result is only logged. The subscription is held
 * in a field and nothing here disposes it.
 */
package com.bravenix.pmkino3.controllers.wearable;

import android.content.Context;

import androidx.core.util.Pair;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.interfaces.wearable.DeviceMessageHandler;
import com.bravenix.pmkino3.interfaces.wearable.WearableConnection;
import com.bravenix.pmkino3.models.auth.ConnectionState;
import com.bravenix.pmkino3.utils.wearable.exceptions.WearableConnectionException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import timber.log.Timber;

final class MessagesFromWatchHandler implements DeviceMessageHandler {

    private final Pmkino3App app;
    private final Storage storage;
    private final WearableConnection wearableConnection;
    private final AuthManager authManager;
    private final RxSchedulers schedulers;

    /**
     * Starts as an empty Disposable, so the field is never null before init runs.
     */
    private Disposable subscription = Disposables.empty();

    public MessagesFromWatchHandler(
            Pmkino3App app,
            Storage storage,
            WearableConnection wearableConnection,
            AuthManager authManager,
            RxSchedulers schedulers) {
        this.app = app;
        this.storage = storage;
        this.wearableConnection = wearableConnection;
        this.authManager = authManager;
        this.schedulers = schedulers;
    }

    @Override
    public void init(Context context) {
        subscription = wearableConnection
                .connectionStateChanges()
                .distinctUntilChanged()
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof WearableConnectionException) {
                        return Observable.just(ConnectionState.notConnected());
                    } else {
                        return Observable.error(throwable);
                    }
                }).switchMap(connectionState -> {
                    if (connectionState.isConnected()) {
                        return authManager.loginStateEvents()
                                .switchMap(loginState -> {
                                    if (loginState.isSignedIn()) {
                                        Timber.w("Watch: Switch to observing current User: %s", loginState);
                                        // Pairs the fixed login state with each emission of stored
                                        // purchases, so every purchases update sends both the
                                        // login state and the ticket list again. getUser().get()
                                        // relies on a signed-in state always holding a user.
                                        return Observable.combineLatest(
                                                Observable.just(loginState),
                                                storage.storedPurchases(loginState.getUser().get()),
                                                Pair::create
                                        ).flatMapSingle(stateAndPurchases -> {
                                            // zipWith waits for both deliveries and reports true
                                            // only if both returned true.
                                            return wearableConnection.deliverLoginState(stateAndPurchases.first)
                                                    .zipWith(wearableConnection.deliverTicketsList(stateAndPurchases.second),
                                                            (loginStateResult, ticketResult) -> loginStateResult && ticketResult)
                                                    .compose(schedulers.applySingle());
                                        });
                                    } else {
                                        Timber.w("Watch: Switch to observing nobody: %s", loginState);
                                        // just(false) only triggers one delivery; the value passed
                                        // on is the delivery result, not this false.
                                        return Observable.just(false)
                                                .flatMapSingle(ignore -> wearableConnection.deliverLoginState(loginState));
                                    }
                                });
                    } else {
                        // With no watch connected nothing is delivered and false is logged.
                        return Observable.just(false);
                    }
                })
                .compose(schedulers.applyObservable())
                .subscribe(result -> Timber.d("updated. result=%s", result), t -> Timber.e(t));
    }
}
