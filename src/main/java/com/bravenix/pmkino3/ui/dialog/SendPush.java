/*
 * Builds a push-notification confirmation dialog whose send button is tied to a consent checkbox.
 * Each change to the box writes the consent flag to Storage and enables the button only while the
 * box is checked. Pressing send runs onConfirm, and the dialog closes itself.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.functions.Action0;

import de.drivein.android.R;

import javax.inject.Inject;

public final class SendPush {

	private final MaterialDialog dialog;
	@Inject Storage storage;

	SendPush(final Context context, final Action0 onConfirm) {
		App.daggerComponent(context).inject(this);

		dialog = new MaterialDialog.Builder(context)
				         .title(R.string.dialog_sendpush_title)
				         .checkBoxPromptRes(R.string.dialog_sendpush, false, null)
				         .positiveText(R.string.button_sendpush_ok)
				         .onPositive((p, s) -> onConfirm.call())
				         .negativeText(R.string.button_cancel)
				         .autoDismiss(true)
				         .canceledOnTouchOutside(true)
				         .build();

		// The prompt checkbox is created by checkBoxPromptRes with a null listener, so it is
		// fetched by the library's view id after build to attach one here.
		final CheckBox checkBox = (CheckBox) dialog.getView().findViewById(R.id.md_promptCheckbox);
		checkBox.setOnCheckedChangeListener((v, b) -> {
			// Written on every toggle, unchecking included, so the stored flag follows the box
			// even if the dialog is then cancelled.
			storage.setPushNotificationConsentGiven(b);
			dialog.getActionButton(DialogAction.POSITIVE).setEnabled(b);
		});
		checkBox.setChecked(false); // start unchecked
		dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false); // unchanged box: no listener call
	}

	Dialog create() {
		return dialog;
	}
}
