/*
 * Builds a password-reset dialog with one e-mail field and a confirm button that is enabled only
 * while the text passes Regex.E_MAIL. Pressing confirm sends the typed address to the reset
 * request. On success it runs onSuccess and then closes the dialog. One CompositeDisposable holds
 * the text-change subscription and every reset request, and it is disposed when the dialog is
 * dismissed. Callers construct the object, then call create() to get the dialog to show.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.utils.Regex;

import de.drivein.android.R;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public final class ResetPassword {

	private final MaterialDialog dialog;
	/**
	 * Shared by the text watcher and each confirm click, so dismissing the dialog also cancels a
	 * reset request that is still running.
	 */
	private final CompositeDisposable subscriptions = new CompositeDisposable();

	@Inject AuthManager authManager;
	@Inject ApiManager apiManager;
	@Inject RxSchedulers schedulers;

	ResetPassword(final Context context, final @NonNull CharSequence prefillEmail,
	              final Action0 onSuccess, final Action1<Throwable> onError) {
		// Fills apiManager and schedulers, which the confirm callback uses.
		App.daggerComponent(context).inject(this);

		// prefill only with a valid e-mail address
		final CharSequence prefillOrEmpty = isEmailAddress(prefillEmail) ? prefillEmail : "";

		// 0. input callback
		final MaterialDialog.InputCallback inputCallback = (MaterialDialog dialog, CharSequence input) ->
				dialog.getActionButton(DialogAction.POSITIVE).setEnabled(isEmailAddress(input));


		// 1. Confirm button
		final MaterialDialog.SingleButtonCallback callback = (d, which) -> {
			// The address is read at click time, not when the dialog was built.
			final String input = d.getInputEditText().getText().toString();

			// autoDismiss(false) keeps the dialog open on failure, so onError runs and the user
			// can retry. Each click adds one more request to the shared container.
			subscriptions.add(apiManager.resetPassword(input)
					.compose(schedulers.applySingle())
					.subscribe((success) -> {
						onSuccess.call();
						d.dismiss();
					}, onError::call));
		};

		// 2. Dialog builder
		dialog = DialogsBase.newBuilder(context)
				               .title(R.string.dialog_resetpwd_title)
				               .content(R.string.dialog_resetpwd)
				               .input(context.getString(R.string.et_hint_email), prefillOrEmpty, inputCallback)
				               .positiveText(R.string.button_resetpwd)
				               .negativeText(R.string.button_cancel)
				               .onNegative((d, which) -> d.dismiss())
				               .onPositive(callback)
				               .dismissListener(di -> subscriptions.dispose())
				               .autoDismiss(false)
				               .build();

		// 3. Add subscription for listening to text changes
		subscriptions.add(RxTextView.textChanges(dialog.getInputEditText())
				                  .startWith(prefillOrEmpty)
				                  .map(Regex.E_MAIL::validate)
				                  .subscribe((valid) -> dialog.getActionButton(DialogAction.POSITIVE).setEnabled(valid),
						                  e -> {}));
	}

	/**
	 * Returns the same instance built in the constructor on every call.
	 */
	MaterialDialog create() {
		return dialog;
	}

	/**
	 * The same rule decides the prefill, the input callback and the starting button state. Because
	 * the text stream starts with prefillOrEmpty, an invalid prefill becomes "" and the button
	 * starts disabled.
	 */
	private boolean isEmailAddress(final CharSequence input) {
		return Regex.E_MAIL.validate(input);
	}
}
