/*
 * Persists the signed-in user as JSON in a private SharedPreferences file named after the package
 * plus ".auth". The same user is mirrored in a volatile field and in a BehaviorSubject of login
 * states. Every change goes through the synchronized store method, which writes the preferences,
 * then the field, then emits. Sign-in and sign-out are store calls deferred inside a Single, so
 * nothing happens until subscription.
 */
package com.bravenix.pmkino3.controllers.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.models.auth.LoginState;
import com.bravenix.pmkino3.utils.Json;

import dagger.Lazy;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Keeps the signed-in user as JSON in its own SharedPreferences file. The password is never stored.
 */
final class DefaultAuthManager implements AuthManager {

    private static final String KEY_USER = "user";

    private final SharedPreferences prefs;
    private final Lazy<ApiManager> apiManager;
    private final BehaviorSubject<LoginState> loginStates;

    private volatile User user;

    DefaultAuthManager(Context context, Lazy<ApiManager> apiManager) {
        this.prefs = context.getSharedPreferences(context.getPackageName() + ".auth", Context.MODE_PRIVATE);
        this.apiManager = apiManager;
        // The subject starts with the state read from disk, so loginState() has a value from
        // construction on, and a new subscriber gets the stored state at once.
        this.user = readUser();
        this.loginStates = BehaviorSubject.createDefault(LoginState.of(Optional.ofNullable(user)));
    }

    @Override
    public Optional<User> currentUser() {
        return Optional.ofNullable(user);
    }

    @Override
    public Single<Optional<User>> currentUserFresh() {
        if (user == null) return Single.just(Optional.empty());
        // The fresh record goes through updateAccount and so through store: its password is
        // blanked, and the session's key is kept if the server left the key out. The result is
        // then re-read with currentUser.
        return apiManager.get().getUser(CacheControl.FORCE_NETWORK)
                .flatMap(this::updateAccount)
                .map(ignored -> currentUser());
    }

    @Override
    public Optional<String> currentApiKey() {
        return currentUser().flatMap(User::getApiKey);
    }

    @Override
    public LoginState loginState() {
        return loginStates.getValue();
    }

    @Override
    public Observable<LoginState> loginStateEvents() {
        // distinctUntilChanged drops repeats, so storing an account whose LoginState equals the
        // previous one notifies nobody; this depends on how LoginState defines equality.
        return loginStates.distinctUntilChanged();
    }

    @Override
    public Single<Boolean> updateAccount(User account) {
        return Single.fromCallable(() -> {
            store(account);
            return true;
        });
    }

    @Override
    public Single<Boolean> removeAccount(User account) {
        return Single.fromCallable(() -> {
            store(null);
            return true;
        });
    }

    private synchronized void store(User account) {
        User stored = null;
        if (account != null) {
            User.Builder builder = User.newBuilder(account).password("");
            // User records re-read from the server may come without the key; the session keeps it.
            if (!account.getApiKey().isPresent() && user != null && user.getUserId() == account.getUserId()) {
                builder.apiKey(user.getApiKey().orElse(null));
            }
            stored = builder.build();
        }
        // Putting null removes the entry, so a later readUser finds nothing. apply writes in the
        // background, while the field and the event update immediately.
        prefs.edit().putString(KEY_USER, stored != null ? Json.to(stored) : null).apply();
        user = stored;
        loginStates.onNext(LoginState.of(Optional.ofNullable(stored)));
    }

    private User readUser() {
        String json = prefs.getString(KEY_USER, null);
        if (json == null) return null;
        try {
            return Json.from(json, User.class);
        } catch (RuntimeException e) {
            Timber.e(e, "stored account unreadable");
            return null;
        }
    }
}
