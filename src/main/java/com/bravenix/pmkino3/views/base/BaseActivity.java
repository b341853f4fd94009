/*
 * Common base for the app's activities. It wraps the base context, inflates the subclass layout,
 * binds views and intent extras, tints the status bar and runs Dagger injection, then offers hooks
 * to subclasses. Between onStart and onStop it listens for device-time-invalid events and
 * foreground push notifications, and shows a dialog or a snackbar on the root view. onDestroy is
 * final and calls the onDestroyed hook before it unbinds the views.
 */
package com.bravenix.pmkino3.views.base;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.f2prateek.dart.Dart;
import com.google.android.material.snackbar.Snackbar;
import com.bravenix.PMBaseFragment;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.log.Logger;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.models.event.DeviceTimeInvalid;
import com.bravenix.pmkino3.ui.dialog.DialogsBase;
import com.bravenix.pmkino3.utils.ColorUtils;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import timber.log.Timber;

public abstract class BaseActivity extends CoreBaseActivity {

    @Inject EventStream eventStream;
    @Inject Logger logger;
    @Inject RxSchedulers schedulers;
    @Inject PushManager pushManager;

    @BindView(R.id.root)
    View root;
    private Unbinder unbinder;

    boolean previousCrashConsumed = false;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected final void attachBaseContext(Context newBase) {
        // Subclasses supply a custom base context through overrideAttachBaseContext. A null result
        // falls back to wrapping the base with ViewPump.
        Context base = overrideAttachBaseContext(newBase);
        if (base != null)
            super.attachBaseContext(base);
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected Context overrideAttachBaseContext(Context base) { return null; }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResId();
        // A non-positive id skips setContentView and leaves the content to the subclass. The
        // binding below still runs and needs a view with id root.
        if (layoutId > 0) setContentView(layoutId);
        unbinder = ButterKnife.bind(this);
        Dart.inject(this);

        // set status bar-color
        if (PMUtil.isAPILevelAbove(Build.VERSION_CODES.LOLLIPOP)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            TypedValue tv = new TypedValue();
            // Resolves the theme's statusBarColor attribute, after which tv.data holds the color
            // used below.
            getTheme().resolveAttribute(R.attr.statusBarColor, tv, true);
            // A lightness above 0.5 counts as light: 0.8 gives light, 0.3 gives dark.
            boolean light = ColorUtils.lightnessOf(tv.data) > 0.5;
            Timber.d("Status-Bar light: " + light + ", " + ColorUtils.lightnessOf(tv.data));
            if (PMUtil.isAPILevelAbove(Build.VERSION_CODES.M)) {
                window.setStatusBarColor(tv.data);
                int flags = window.getDecorView().getSystemUiVisibility();
                // Dark status-bar icons are requested only for a light color. The flag is only
                // ever added here, never cleared.
                if (light) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    window.getDecorView().setSystemUiVisibility(flags);
                }
            } else {
                if (!light) {
                    window.setStatusBarColor(tv.data);
                } else {
                    // The light-status-bar flag exists only from API 23, so below that a light
                    // color is replaced by transparent rather than shown behind light icons.
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }

        AppComponent appComponent = App.daggerComponent(this);
        // Injection runs after super.onCreate and view binding, so injected fields can't be used
        // before this point. onCreateComponent then lets subclasses take more from the same
        // component.
        appComponent.inject(this);
        onCreateComponent(appComponent);
    }

    protected void onCreateComponent(AppComponent appComponent) { }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PMBaseFragment fragment = getTopFragment();
        // The new intent's extras go to the top fragment, if there is one, as updated arguments.
        if (fragment != null)
            fragment.onArgumentsUpdated(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // previousCrashConsumed limits crash handling to once per activity instance, even though
        // onStart runs on every return to the foreground.
        if (KinoUtil.checkActivityAfterCrash(this) && !previousCrashConsumed) {
            logger.handleActivityAfterCrash(this);
            previousCrashConsumed = true;
        }
        // Subscriptions added here live only until onStop clears them, so each start subscribes
        // afresh.
        subscriptions.add(
                eventStream.only(DeviceTimeInvalid.class)
                        .compose(schedulers.applyObservable())
                        .subscribe(event ->
                                DialogsBase.message(BaseActivity.this, R.string.dialog_devicetimeinvalid_title, R.string.dialog_devicetimeinvalid).show(),
                                error -> Timber.e(error, "devicetimeinvalid error")));

        subscriptions.add(pushManager.foregroundNotifications()
                .compose(schedulers.applyObservable())
                .subscribe(notification -> {
                    Snackbar.make(root, notification.message, Snackbar.LENGTH_LONG).show();
                }, e -> Timber.e(e, "notification error")));
        logger.breadcrumb(() -> "STRT --> " + getLocalClassName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear() disposes the current subscriptions but keeps the container usable for the next
        // onStart.
        subscriptions.clear();
        logger.breadcrumb(() -> "STOP <-- " + getLocalClassName());
    }

    protected abstract int getLayoutResId();

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // The hook runs before unbind, so subclasses can still reach bound views in onDestroyed.
        onDestroyed();
        unbinder.unbind();
    }

    protected void onDestroyed() { }

    public void onUnhandledExternalIntent(ActivityNotFoundException e, Intent intent) {
        // Drawer actions call this when no app handles an external intent. It shows a snackbar on
        // the bound root view.
        Snackbar.make(root, R.string.toast_canthandleintent, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected int getFragmentContainerResourceId() {
        return R.id.include_activity_fragment_container;
    }
}
