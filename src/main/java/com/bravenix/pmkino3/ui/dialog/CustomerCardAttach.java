/*
 * Builds a dialog that collects a customer card id and PIN and attaches the card through
 * CustomerCardAttachHelper. Continue starts an attach: success calls positiveCb and closes the
 * dialog, while failure toasts the reason and keeps the dialog open. Cancel calls the optional
 * negativeCb and then closes. Every dismissal unbinds the views and disposes the current attach
 * request.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.utils.CustomerCardAttachHelper;
import com.bravenix.pmkino3.utils.LibraryUtil;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import timber.log.Timber;

public final class CustomerCardAttach {

    @Inject ApiManager apiManager;
    @Inject RxSchedulers schedulers;
    @Inject AuthManager authManager;

    @BindView(R.id.et_customercard_attach_id) KinoEditText etId;
    @BindView(R.id.et_customercard_attach_pin) KinoEditText etPin;

    private final WeakReference<Context> weakContext;
    private final Unbinder unbinder;
    private final MaterialDialog dialog;
    private final Action0 positiveCb;
    /**
     * Called only from the cancel button; a tap outside the dialog closes it without running this.
     */
    @Nullable private final Action0 negativeCb;
    private final CustomerCardAttachHelper customerCardAttachHelper;
    /**
     * Starts empty, so disposing it before the first attach has no effect.
     */
    private Disposable loginOperation = Disposables.empty();

    CustomerCardAttach(@NonNull Context context,
                       @NonNull Action0 positiveCb,
                       @Nullable Action0 negativeCb) {
        this.weakContext = new WeakReference<>(context);
        this.positiveCb = positiveCb;
        this.negativeCb = negativeCb;
        App.daggerComponent(context).inject(this);

        // Built after inject, so the helper receives the injected managers.
        customerCardAttachHelper = new CustomerCardAttachHelper(apiManager, schedulers, authManager);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_customercard_attach, null, false);
        unbinder = ButterKnife.bind(this, view);

        // With autoDismiss off, the buttons close the dialog only through explicit dismiss calls;
        // a tap outside cancels it, which still reaches performDismiss.
        MaterialDialog.Builder builder = DialogsBase.newBuilder(context)
                .title(R.string.dialog_customercard_attach_title)
                .customView(view, true)
                .positiveText(R.string.button_customercardattach_continue).onPositive(this::onAttachPressed)
                .negativeText(R.string.button_cancel).onNegative(this::onCancelPressed)
                .autoDismiss(false)
                .canceledOnTouchOutside(true)
                .dismissListener(this::performDismiss);

        dialog = builder.build();
    }

    MaterialDialog create() {
        return dialog;
    }

    /**
     * The dialog parameter shadows the field; negativeCb runs before dismiss, while the views are
     * still bound.
     */
    private void onCancelPressed(MaterialDialog dialog, DialogAction which) {
        if (negativeCb != null) {
            negativeCb.call();
        }
        dialog.dismiss();
    }

    private void onAttachPressed(MaterialDialog dialog, DialogAction which) {
        // Only the most recent attach request is held here and disposed on dismiss; one still under
        // way from an earlier press is disposed first.
        loginOperation.dispose();
        // The success action calls positiveCb before dismissing, so it runs with the views still
        // bound; it names the outer dialog because the parameter shadows the field.
        loginOperation = customerCardAttachHelper.performAttach(etId.getText(),
                etPin.getText(),
                new Action0() {
                    @Override
                    public void call() {
                        positiveCb.call();
                        CustomerCardAttach.this.dialog.dismiss();
                    }
                },
                reason -> {
                    Context context = weakContext.get();
                    // A collected context means no toast is shown; the failure is otherwise
                    // ignored.
                    if (context == null) {
                        return;
                    }
                    // reason.resId is the string resource shown to the user.
                    LibraryUtil.shortToast(context, reason.resId);
                });
    }

    private void performDismiss(DialogInterface dialogInterface) {
        // Unbinding first means a second dismissal would throw from the binding's unbind.
        unbinder.unbind();
        loginOperation.dispose();
        Timber.w("bindings cleared");
    }
}
