/*
 * Hosts the profile screens and swaps between the login fragment and the user fragment as the
 * presenter reports sign-in changes. Each start hands the optional logout extra to the presenter's
 * requestSetup, which answers through onSignedIn, onSignedOut and onShowRegister. Fragments push
 * events into the subject from notificationSubject. Between onResume and onPause those events are
 * forwarded to the presenter's handleNotification. The header menu button acts as a back key.
 */
package com.bravenix.pmkino3.views.main.profile;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.bravenix.PMBaseFragment;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.MvpActivity;
import com.bravenix.pmkino3.views.main.profile.signedin.UserFragment;
import com.bravenix.pmkino3.views.main.profile.signedout.LoginFragment;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Container-Activity für verschiedene Fragments (Login, Registrierung, Profil bearbeiten, ...)
 */
public class ProfileActivity extends MvpActivity<ProfileMvp.View, ProfileMvp.Presenter> implements ProfileMvp.View{

  /**
   * Optionales Flag, um beim Starten das Ausloggen zu erzwingen
   */
  @InjectExtra("logout_pls") @Nullable
  Boolean logoutFlag;

  /*
   * Subject, um Fragment-Calls über das Fragment-Callback an den Presenter zu leiten
   */
  private PublishSubject<Event> notificationStream = PublishSubject.create();

  /**
   * Starts empty so that onPause can dispose it before any subscription exists. A PublishSubject
   * does not replay, so events sent while the activity is paused are dropped.
   */
  private Disposable notificationSubscription = Disposables.empty();

  @Override
  public ProfileMvp.Presenter createPresenter() {
    return new ProfilePresenter();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The extra is absent when the activity was started without it. Null becomes false so that
    // unboxing into the presenter's primitive boolean parameter cannot throw.
    if (logoutFlag == null)
      this.logoutFlag = false;
    getPresenter().requestSetup(logoutFlag);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Subscribed anew on each resume and disposed in onPause, so the presenter only sees fragment
    // events while the activity is in the foreground.
    notificationSubscription = notificationStream.subscribe(event -> getPresenter().handleNotification(event),
        e -> Timber.e(e, "oha"));
  }

  @Override
  protected void onPause() {
    super.onPause();
    notificationSubscription.dispose();
  }

  @Override
  protected void onFragmentResult(Class<? extends PMBaseFragment> fragmentClass, int requestCode, int resultCode, Bundle data) {
    super.onFragmentResult(fragmentClass, requestCode, resultCode, data);
    Timber.d("onFragmentResult() called with: fragmentClass = [" + fragmentClass + "], requestCode = [" + requestCode
        + "], resultCode = [" + resultCode + "], data = [" + data + "]");
  }

  @Override protected int getLayoutResId() {
    return R.layout.activity_back_base;
  }

  @OnClick(R.id.button_header_menu) void onBackClicked() {
    // A synthesised key-down for the back key goes through onKeyDown, so the button takes the same
    // path as the hardware back key.
    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  public PublishSubject<Event> notificationSubject() {
    return notificationStream;
  }

  @Override public void onSignedOut(boolean showLogoutToast) {
    if (showLogoutToast)
      LibraryUtil.shortToast(this, R.string.toast_loggedout);
    // Shown without a back-stack entry. The toast appears only when a forced logout succeeded, not
    // for ordinary signed-out state events.
    showFragment(LoginFragment.class).withAddToBackStack(false).execute();
  }

  @Override public void onSignedIn() {
    showFragment(UserFragment.class).withAddToBackStack(false).execute();
  }

  @Override
  public void onShowRegister() {
    Bundle args = new Bundle(1);
    // The register_pls flag reaches UserFragment as an argument, and this UserFragment also
    // replaces the current one without a back-stack entry.
    args.putBoolean("register_pls", true);
    showFragment(UserFragment.class).withArguments(args).withAddToBackStack(false).execute();
  }
}
