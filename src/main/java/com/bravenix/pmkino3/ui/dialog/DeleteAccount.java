/*
 * Shows a confirmation dialog that deletes the signed-in account, first at the server and then on
 * the device. The constructor injects the managers and builds the dialog with auto-dismiss off, so
 * each button closes it explicitly. A confirm press reads the current user, disables the button
 * and chains the two deletions. Success runs positiveCb and closes the dialog; failure re-enables
 * the button and shows a toast. Dismissal disposes any running request.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Optional;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.utils.ErrorMessages;
import com.bravenix.pmkino3.utils.LibraryUtil;

import de.drivein.android.R;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * Asks before deleting the signed-in account. On confirmation the account is deleted at the
 * server and removed from the device; positiveCb runs only after both succeeded. The dialog stays
 * open while the request runs and after a failure.
 */
public final class DeleteAccount {

    @Inject ApiManager apiManager;
    @Inject AuthManager authManager;
    @Inject RxSchedulers schedulers;

    private final WeakReference<Context> weakContext;
    private final Action0 positiveCb;
    private final MaterialDialog dialog;
    /**
     * Starts as an empty disposable, so dismissing before any request was started still has
     * something to dispose.
     */
    private Disposable operation = Disposables.empty();

    DeleteAccount(Context context, Action0 positiveCb) {
        this.weakContext = new WeakReference<>(context);
        this.positiveCb = positiveCb;
        // Fills the injected managers that onDeletePressed uses.
        App.daggerComponent(context).inject(this);

        dialog = DialogsBase.newBuilder(context)
                .title(R.string.dialog_deleteaccount_title)
                .content(R.string.dialog_deleteaccount)
                .positiveText(R.string.button_deleteaccount)
                .negativeText(R.string.button_cancel)
                .onPositive(this::onDeletePressed)
                .onNegative((d, which) -> d.dismiss())
                .autoDismiss(false)
                .dismissListener(this::performDismiss)
                .build();
    }

    MaterialDialog create() {
        return dialog;
    }

    private void onDeletePressed(MaterialDialog dialog, DialogAction which) {
        final Optional<User> user = authManager.currentUser();
        if (!user.isPresent()) {
            dialog.dismiss();
            return;
        }
        final String email = user.get().getEmail();
        // Without an email no request can be sent, so this counts as a failure: a toast is shown
        // and the dialog stays open.
        if (email == null || email.isEmpty()) {
            onDeleteFailed(null);
            return;
        }
        // Blocks a second press from starting another deletion while this one runs; onDeleteFailed
        // enables it again.
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        operation = apiManager.deleteUser(email)
                // The local account is kept when the server refused the deletion.
                .flatMap(deleted -> deleted ? authManager.removeAccount(user.get()) : Single.just(false))
                .compose(schedulers.applySingle())
                .subscribe(done -> {
                    if (done) {
                        positiveCb.call();
                        dialog.dismiss();
                    } else {
                        // False means the server refused the deletion or the local removal
                        // reported false.
                        onDeleteFailed(null);
                    }
                }, this::onDeleteFailed);
    }

    private void onDeleteFailed(@Nullable Throwable t) {
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        final Context context = weakContext.get();
        // The button is already re-enabled at this point, but without a live context no toast can
        // be shown.
        if (context == null) return;
        // Known errors get their own toast; a null or unknown error gets the general one.
        if (t == null || !ErrorMessages.showToastIfFound(context, t)) {
            LibraryUtil.shortToast(context, R.string.toast_errorgeneral);
        }
    }

    private void performDismiss(DialogInterface dialogInterface) {
        // Stops a running request, so its callbacks no longer reach the closed dialog.
        operation.dispose();
    }
}
