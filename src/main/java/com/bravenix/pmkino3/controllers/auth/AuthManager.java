package com.bravenix.pmkino3.controllers.auth;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.auth.LoginState;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Keeps the signed-in user (the account) of the app.
 */
public interface AuthManager {

    Optional<User> currentUser();

    /** The signed-in user re-read from the server; empty when nobody is signed in. */
    Single<Optional<User>> currentUserFresh();

    Optional<String> currentApiKey();

    LoginState loginState();

    /** The current state on subscription, then every change. */
    Observable<LoginState> loginStateEvents();

    /** Signs the user in, or updates the stored account of the signed-in user. */
    Single<Boolean> updateAccount(User user);

    /** Signs the user out. */
    Single<Boolean> removeAccount(User user);
}
