/*
 * Shows a dialog saying the account is not verified, with a string resource chosen by the caller
 * as its description, and lets the user ask the server to resend the verification. The constructor
 * injects the managers, inflates and binds the layout, sets the text and builds the dialog, which
 * create() hands out. Pressing resend calls sendUserVerify and keeps the progress bar visible
 * until it answers. Success closes the dialog and toasts the current user's email; failure toasts
 * a message picked by connectivity. Every dismissal goes through performDismiss, which unbinds the
 * views and disposes the pending requests.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.network.NetworkManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.utils.LibraryUtil;

import de.drivein.android.R;

import io.reactivex.SingleTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * Acts as its own MvpView, so handleLoadingSingle can switch the progress bar through showLoading
 * and hideLoading.
 */
public final class AccountNotVerified implements MvpView {

    /**
     * Set by the Dagger component in the constructor; null until inject has run.
     */
    @Inject NetworkManager networkManager;
    @Inject RxSchedulers schedulers;
    @Inject ApiManager apiManager;
    @Inject AuthManager authManager;

    /**
     * Set by ButterKnife.bind in the constructor and reset to null by unbind in performDismiss.
     */
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.tv_description) TextView tvDescription;

    /**
     * The context is held weakly; get() returns null once it has been collected.
     */
    private final WeakReference<Context> weakContext;
    /**
     * Collects each resend request for performDismiss; once it is disposed, any request added
     * later is disposed at once.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final Unbinder unbinder;
    private final MaterialDialog dialog;
    private Disposable operation = Disposables.empty();

    public AccountNotVerified(Context context, @StringRes int errorId) {
        weakContext = new WeakReference<>(context);
        App.daggerComponent(context).inject(this);
        
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_account_notverified, null, false);
        unbinder = ButterKnife.bind(this, view);

        // With autoDismiss off, a button press does not close the dialog by itself: OK dismisses
        // explicitly, and resend leaves the dialog open until success.
        MaterialDialog.Builder builder = DialogsBase.newBuilder(context)
                .title(R.string.dialog_account_notverified_title)
                .customView(view, true)
                .positiveText(R.string.button_ok).onPositive((d, which) -> d.dismiss())
                .neutralText(R.string.button_resend).onNeutral(this::onResendPressed)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .dismissListener(this::performDismiss);

        // Needs the binding above; tvDescription is null until ButterKnife.bind has run.
        tvDescription.setText(errorId);
        dialog = builder.build();
    }

    /**
     * Returns the single dialog built in the constructor; every call yields the same instance.
     */
    MaterialDialog create() {
        return dialog;
    }

    /**
     * Each press subscribes a new request: applySingle sets its schedulers, handleLoadingSingle
     * drives the progress bar, and the result lands in resendSuccess or resendError.
     */
    private void onResendPressed(MaterialDialog materialDialog, DialogAction dialogAction) {
        subscriptions.add(apiManager.sendUserVerify()
                .compose(schedulers.applySingle())
                .compose(handleLoadingSingle())
                .subscribe(this::resendSuccess, this::resendError));
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private void resendSuccess(Boolean isSent) {
        dialog.dismiss();
        LibraryUtil.longToast(weakContext.get(), weakContext.get()
                .getString(R.string.dialog_account_notverified_resend_ok, authManager.currentUser().get().getEmail()));
    }

    /**
     * The throwable is not inspected; the message depends only on whether the network counts as
     * connected when the failure arrives.
     */
    private void resendError(Throwable t) {
        if (!networkManager.isConnected()) {
            LibraryUtil.longToast(weakContext.get(), R.string.dialog_nonetwork_general);
        } else {
            LibraryUtil.longToast(weakContext.get(), R.string.dialog_account_notverified_resend_error);
        }
    }

    /**
     * Shows the progress bar on subscribe and hides it on success or error; the value or error
     * passes through unchanged.
     */
    public final <T> SingleTransformer<T, T> handleLoadingSingle() {
        return upstream -> upstream
            // if we received onSuccess or onError, the loading is complete
            .doOnSubscribe(u -> AccountNotVerified.this.showLoading())
            .doOnSuccess(t -> AccountNotVerified.this.hideLoading())
            .doOnError(e -> AccountNotVerified.this.hideLoading());
    }

    /**
     * Runs on every dismissal path. The dialog must not be shown again after this, because a
     * second unbind throws. A resend still under way is disposed, so its answer never reaches the
     * unbound views.
     */
    private void performDismiss(DialogInterface dialogInterface) {
        unbinder.unbind();
        operation.dispose();
        subscriptions.dispose();
    }
}
