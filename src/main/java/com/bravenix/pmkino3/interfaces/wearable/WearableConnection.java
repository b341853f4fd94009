package com.bravenix.pmkino3.interfaces.wearable;

import android.content.Context;

import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.auth.ConnectionState;
import com.bravenix.pmkino3.models.auth.LoginState;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;

/**
 * Connection to a wearable device. Each delivery emits true when the device received the data.
 */
public interface WearableConnection {

    void init(Context context);

    Observable<ConnectionState> connectionStateChanges();

    Single<Boolean> deliverTicketsNotification(Tickets tickets);

    Single<Boolean> deliverLoginState(LoginState loginState);

    Single<Boolean> deliverTicketsList(Collection<? extends Purchase> purchases);
}
