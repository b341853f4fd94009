package com.bravenix.pmkino3.utils;

import androidx.annotation.NonNull;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.Credentials;
import com.bravenix.pmkino3.models.api.ErrorResponse;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import timber.log.Timber;

/**
 * Signs a user in and stores the account. The form depends on the cinema: KINOHELD cinemas sign
 * in by e-mail only, others by e-mail and password or customer card number and PIN, or as a guest
 * by e-mail where the caller allows it.
 */
public final class LoginHelper {

    /**
     * Each reason holds the string resource of the toast that explains it.
     */
    public enum LoginFailedReason {
        INCOMPLETE_INPUT(R.string.toast_errorincompleteinput),
        INVALID_EMAIL(R.string.toast_login_failed_invalidemail),
        INVALID_NAME(R.string.toast_login_failed_invalidname),
        INVALID_CREDENTIALS(R.string.toast_login_failed_credentials),
        NETWORK_ISSUE(R.string.toast_login_failed);

        public final int resId;

        LoginFailedReason(final int resId) {
            this.resId = resId;
        }
    }

    private final ApiManager apiManager;
    private final RxSchedulers schedulers;
    private final AuthManager authManager;
    private final CinemaInfoProvider cinemaInfoProvider;

    public LoginHelper(final @NonNull ApiManager apiManager, final @NonNull RxSchedulers schedulers,
                       final @NonNull AuthManager authManager, final @NonNull CinemaInfoProvider cinemaInfoProvider) {
        this.apiManager = apiManager;
        this.schedulers = schedulers;
        this.authManager = authManager;
        this.cinemaInfoProvider = cinemaInfoProvider;
    }

    /**
     * upper is the e-mail address or customer card number, lower the password or PIN. With
     * allowGuest and no password the login is a guest login by e-mail. Input errors are reported
     * synchronously and an empty Disposable is returned; the caller owns the returned Disposable.
     */
    public Disposable performLogin(final boolean allowGuest, final CharSequence upper, final CharSequence lower,
                                   final Action0 onSuccess, final Action1<LoginFailedReason> onError) {
        final String name = upper != null ? upper.toString().trim() : "";
        final String password = lower != null ? lower.toString() : "";
        final boolean guest = allowGuest && password.isEmpty();

        final User user;
        if (guest || isEmailOnlyCinema()) {
            if (name.isEmpty()) {
                onError.call(LoginFailedReason.INCOMPLETE_INPUT);
                return Disposables.empty();
            }
            if (!Regex.E_MAIL.validate(name)) {
                onError.call(LoginFailedReason.INVALID_EMAIL);
                return Disposables.empty();
            }
            final User.Builder builder = User.newBuilder().email(name);
            if (!password.isEmpty()) builder.password(password);
            user = builder.build();
        } else {
            if (PMUtil.isNullOrEmpty(name, password)) {
                onError.call(LoginFailedReason.INCOMPLETE_INPUT);
                return Disposables.empty();
            }
            // The account is named by its e-mail address or by its customer card number (with PIN).
            if (Regex.E_MAIL.validate(name)) {
                user = User.newBuilder().email(name).password(password).build();
            } else if (Regex.CINECARD.validate(name)) {
                user = User.newBuilder().cardId(name).cardPin(password).build();
            } else {
                onError.call(LoginFailedReason.INVALID_NAME);
                return Disposables.empty();
            }
        }

        return loginAction(Credentials.create(user))
                .subscribe(b -> onSuccess.call(), t -> onError.call(reasonOf(t)));
    }

    /**
     * Logs in at the server and stores the returned user as the current account. Results arrive
     * on the scheduler set by applySingle.
     */
    public Single<Boolean> loginAction(final Credentials credentials) {
        return apiManager.login(credentials)
                .flatMap(authManager::updateAccount)
                .compose(schedulers.applySingle());
    }

    private boolean isEmailOnlyCinema() {
        final Optional<Cinema> cinema = cinemaInfoProvider.getCinema();
        if (!cinema.isPresent()) return false;
        switch (cinema.get().getType()) {
            case KINOHELD:
                return true;
            default:
                return false;
        }
    }

    /**
     * A client error from the server means the credentials were refused; everything else is
     * logged and reported as a network issue.
     */
    private static LoginFailedReason reasonOf(final Throwable t) {
        if (t instanceof ApiException) {
            final ErrorResponse response = ((ApiException) t).getResponse();
            if (response != null && response.getHttpStatus() >= 400 && response.getHttpStatus() < 500) {
                return LoginFailedReason.INVALID_CREDENTIALS;
            }
        }
        Timber.e(t, "login failed");
        return LoginFailedReason.NETWORK_ISSUE;
    }
}
