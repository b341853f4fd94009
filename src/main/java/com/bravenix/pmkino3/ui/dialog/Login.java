/*
 * Builds and drives the login dialog. The constructor injects dependencies, inflates and binds the
 * login layout, lets a cinema-type-specific LoginUI adjust the views and builder, then builds the
 * dialog. The positive button hands both input fields and the guest-login flag to
 * LoginHelper.performLogin; success runs positiveCb and dismisses, and failure shows a toast while
 * the dialog stays open because autoDismiss is off. Any dismissal unbinds the views and disposes a
 * login still running. Injection must come before LoginHelper is created, and binding before
 * LoginUI.setup, which touches the bound views.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.LoginHelper;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import timber.log.Timber;

public final class Login {

    /** Cinema type specific setup of the login dialog UI */
    private interface LoginUI {

        /**
         * Called before the builder is built, so implementations may add buttons to it as well as
         * change the bound views.
         */
        void setup(Login self, MaterialDialog.Builder builder);

        /**
         * Read at each login press, so the answer may change while the dialog is open.
         */
        boolean allowGuestLogin();
    }

    /**
     * KINOHELD form: only the upper field, with an email-only hint; the lower field and
     * description are hidden. Non-static so it can read the injected featureManager.
     */
    final class KinoheldLoginUI implements LoginUI {

        @Override
        public void setup(Login self, MaterialDialog.Builder builder) {
            self.etLower.setVisibility(View.GONE);
            self.tvDescription.setVisibility(View.GONE);
            self.etUpper.setHint(R.string.tv_login_name_emailonly);
        }

        @Override
        public boolean allowGuestLogin() {
            return featureManager.canGuestLogin();
        }
    }

    /**
     * MARS form: starts in account mode and, when guest login is enabled, adds a neutral button
     * that toggles between account and guest mode.
     */
    final class MarsLoginUI implements LoginUI {

        private boolean displaysAccountUI = true;

        @Override
        public void setup(Login self, MaterialDialog.Builder builder) {
            if (featureManager.canGuestLogin()) {
                builder.neutralText(R.string.button_login_asguest)
                        .onNeutral((dialog, which) -> onSwitchTypesPressed(self, dialog));
            }
        }

        @Override
        public boolean allowGuestLogin() {
            // True only in guest mode, and only while the feature still allows guest login.
            return !displaysAccountUI && featureManager.canGuestLogin();
        }

        /**
         * Each press flips the mode and relabels the neutral button to offer the other mode.
         * Entering guest mode clears the lower field, because performLogin still receives its text
         * while it is invisible; INVISIBLE rather than GONE keeps its space in the layout.
         */
        private void onSwitchTypesPressed(Login self, MaterialDialog dialog) {
            displaysAccountUI = !displaysAccountUI;
            if (displaysAccountUI) {
                self.etUpper.setHint(R.string.tv_login_name_all);
                self.etLower.setVisibility(View.VISIBLE);
                dialog.getActionButton(DialogAction.NEUTRAL).setText(R.string.button_login_asguest);
                self.tvDescription.setText(R.string.tv_login_description_account);
            } else {
                self.etUpper.setHint(R.string.tv_login_name_emailonly);
                self.etLower.setVisibility(View.INVISIBLE);
                self.etLower.setText("");
                dialog.getActionButton(DialogAction.NEUTRAL).setText(R.string.button_login_withaccount);
                self.tvDescription.setText(R.string.tv_login_description_guest);
            }
        }
    }

    /**
     * Held weakly; the failure callback checks it and skips the toast once the context is gone.
     */
    private final WeakReference<Context> weakContext;
    private final Action0 positiveCb, negativeCb;
    private final MaterialDialog dialog;
    private final LoginUI loginUI;
    private final LoginHelper loginHelper;
    /**
     * Starts as an empty disposable, so the first login press and a dismissal before any login can
     * dispose it without a null check.
     */
    private Disposable loginOperation = Disposables.empty();
    private final Unbinder unbinder;

    @BindView(R.id.tv_login_description)
    TextView tvDescription;
    @BindView(R.id.et_login_upper)
    KinoEditText etUpper;
    @BindView(R.id.et_login_lower)
    KinoEditText etLower;

    @Inject
    ApiManager apiManager;
    @Inject
    RxSchedulers schedulers;
    @Inject
    CinemaInfoProvider cinemaInfoProvider;
    @Inject
    FeatureManager featureManager;
    @Inject
    AuthManager authManager;

    Login(Context context,
          Action0 positiveCb,
          @Nullable Action0 negativeCb) {
        this.weakContext = new WeakReference<>(context);
        this.positiveCb = positiveCb;
        this.negativeCb = negativeCb;

        // Fills the @Inject fields; everything below depends on them.
        App.daggerComponent(context).inject(this);

        this.loginHelper = new LoginHelper(apiManager, schedulers, authManager, cinemaInfoProvider);

        final Cinema cinema = cinemaInfoProvider.getCinema().get();

        @LayoutRes final int layoutId = R.layout.dialog_login;
        final View view = LayoutInflater.from(context).inflate(layoutId, null, false);

        // Must precede loginUI.setup, which reads the bound fields.
        unbinder = ButterKnife.bind(this, view);

        // autoDismiss is off so a failed login leaves the dialog open; each button path dismisses
        // explicitly.
        MaterialDialog.Builder b = DialogsBase.newBuilder(context)
                .title(R.string.dialog_login_title)
                .customView(view, true)
                .positiveText(R.string.button_login_continue)
                .onPositive(this::onLoginPressed)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onCancelPressed)
                .autoDismiss(false)
                .canceledOnTouchOutside(true)
                .dismissListener(this::performDismiss);

        this.loginUI = createUIInteractor(cinema);
        // Setup runs before build() because the MARS variant adds its neutral button to the
        // builder.
        loginUI.setup(this, b);

        this.dialog = b.build();
    }

    MaterialDialog create() {
        return this.dialog;
    }

    private void onCancelPressed(MaterialDialog dialog, DialogAction which) {
        if (negativeCb != null) {
            negativeCb.call();
        }
        dialog.dismiss();
    }

    /**
     * The dialog stays open on failure and shows the reason as a toast. A login still under way
     * from an earlier press is disposed first, so only the latest one calls back.
     */
    private void onLoginPressed(MaterialDialog dialog, DialogAction which) {
        loginOperation.dispose();
        loginOperation = loginHelper.performLogin(
                loginUI.allowGuestLogin(),
                etUpper.getText(),
                etLower.getText(),
                () -> {
                    // positiveCb runs before the dismissal, which then unbinds the views and
                    // disposes this operation.
                    positiveCb.call();
                    Login.this.dialog.dismiss();
                },
                reason -> {
                    Context context = weakContext.get();
                    if (context == null) {
                        return;
                    }
                    LibraryUtil.shortToast(context, reason.resId);
                });
    }

    private LoginUI createUIInteractor(Cinema cinema) {
        switch (cinema.getType()) {
            case KINOHELD:
                return new KinoheldLoginUI();
            case MARS:
                return new MarsLoginUI();
            default:
                // Any cinema type other than KINOHELD or MARS makes dialog construction fail.
                throw new RuntimeException("Extend Login.createUIInteractor() for cinema type " + cinema.getType());
        }
    }

    private void performDismiss(DialogInterface dialogInterface) {
        // Unbinding nulls the view fields; disposing stops a pending login so its callbacks no
        // longer reach the dialog.
        unbinder.unbind();
        loginOperation.dispose();
        Timber.w("bindings cleared");
    }
}
