/*
 * Decides which profile screen the view shows. requestSetup can first remove the current account,
 * then subscribes to the login state stream so that each state event becomes onSignedIn or
 * onSignedOut(false). All subscriptions sit in one composite that onDestroy clears. authManager is
 * injected in onCreateComponent, which must have run before requestSetup.
 */
package com.bravenix.pmkino3.views.main.profile;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.auth.LoginState;
import com.bravenix.pmkino3.models.mvp.AppPresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import javax.inject.Inject;

import timber.log.Timber;

public class ProfilePresenter extends AppPresenter<ProfileMvp.View> implements ProfileMvp.Presenter {

  @Inject AuthManager authManager;

  private final CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * Starts disposed so the first remove in requestSetup has nothing to undo.
   */
  private Disposable loginStates = Disposables.disposed();

  @Override
  public void onCreateComponent(AppComponent appComponent) {
    super.onCreateComponent(appComponent);
    appComponent.inject(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    subscriptions.clear();
  }

  @Override
  public void requestSetup(boolean forceLogout) {
    Observable<LoginState> loginStateObservable = authManager.loginStateEvents();
    Optional<User> currentUser = authManager.currentUser();
    // A forced logout applies only when a user exists. Only a removal that yields true reports
    // onSignedOut(true): false is filtered out and errors are only logged.
    if (forceLogout && currentUser.isPresent()) {
      subscriptions.add(authManager.removeAccount(currentUser.get())
          .compose(asyncSingle())
          .filter(b -> b)
          .subscribe(b -> getView().onSignedOut(true), e -> Timber.e(e, "logout error")));
    }
    // Subscribed whether or not a logout was forced, so state events also drive onSignedIn and
    // onSignedOut(false). It replaces the subscription of an earlier setup.
    subscriptions.remove(loginStates);
    // CompositeDisposable.remove also disposes the earlier subscription, so two setups never both
    // deliver state events.
    loginStates = loginStateObservable.compose(asyncObservable())
        .subscribe(this::onLoginStateChanged, e -> Timber.e(e, "login state change error"));
    subscriptions.add(loginStates);
  }

  @Override
  public void handleNotification(Event event) {
    // Only REGISTER is acted upon; any other event value passes through without effect.
    switch (event) {
      case REGISTER:
        getView().onShowRegister();
        break;
    }
  }

  private void onLoginStateChanged(final LoginState loginState) {
    if (loginState.isSignedIn()) {
      getView().onSignedIn();
    } else {
      getView().onSignedOut(false);
    }
  }
}
