/*
 * Chooses the login form for the current cinema and runs the login through a LoginHelper, built in
 * onCreateComponent, which must therefore come before requestSetup and handleLogin. Each
 * handleLogin disposes the previous login, and onDestroy disposes the last one. Results reach the
 * view only while it is attached, with loading hidden first. On success the view gets a display
 * name.
 */
package com.bravenix.pmkino3.views.main.profile.signedout;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.mvp.AppPresenter;
import com.bravenix.pmkino3.utils.LoginHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Picks the login form for the cinema type and signs the user in with an account (no guest login
 * on this screen).
 */
public class LoginPresenter extends AppPresenter<LoginMvp.View> implements LoginMvp.Presenter {

    private AuthManager authManager;
    private CinemaInfoProvider cinemaInfoProvider;
    private LoginHelper loginHelper;

    /**
     * Starts as an empty Disposable so dispose can be called before the first login.
     */
    private Disposable loginOperation = Disposables.empty();

    @Override
    protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        authManager = component.authManager();
        cinemaInfoProvider = component.cinemaInfoProvider();
        loginHelper = new LoginHelper(component.apiManager(), component.schedulers(), authManager, cinemaInfoProvider);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginOperation.dispose();
    }

    @Override
    public void requestSetup() {
        final Optional<Cinema> cinema = cinemaInfoProvider.getCinema();
        // KINOHELD cinemas sign in by e-mail only; all others with the full form.
        if (cinema.isPresent() && cinema.get().getType() == Cinema.Type.KINOHELD) {
            getView().showEmailOnlyForm();
        } else {
            getView().showFullLoginForm();
        }
    }

    @Override
    public void handleLogin(CharSequence upper, CharSequence lower) {
        // A login still running is cancelled before the next one starts.
        loginOperation.dispose();
        getView().showLoading();
        // Input errors are reported synchronously, so loading is shown before the call.
        loginOperation = loginHelper.performLogin(false, upper, lower, () -> {
            // The view may have detached while the login ran; then the result is dropped and the
            // view is left untouched.
            if (isViewAttached()) {
                getView().hideLoading();
                getView().onSignedIn(userName(upper));
            }
        }, reason -> {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().onErrorSignIn(reason);
            }
        });
    }

    /**
     * Prefers the signed-in user's non-empty user name; otherwise it uses the typed e-mail or card
     * number, trimmed, so " 1234 " becomes "1234" and null becomes "".
     */
    private String userName(CharSequence upper) {
        final Optional<User> user = authManager.currentUser();
        if (user.isPresent() && !TextUtils.isEmpty(user.get().getUserName())) {
            return user.get().getUserName();
        }
        return upper != null ? upper.toString().trim() : "";
    }
}
