/*
 * Shows a dialog for a server alert. OUTDATED opens this app's store page, and REDIRECT opens the
 * Android store link of the current cinema. One switch chooses the title, message, button text and
 * button action together. Any other alert type throws in the constructor before a dialog exists.
 * Cancel closes the dialog without any action.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.models.Alert;
import com.bravenix.pmkino3.models.AppStores;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import timber.log.Timber;

public final class ServerAlert {

	private final MaterialDialog dialog;

	public ServerAlert(final Context context, final Alert alert, final Cinema currentCinema) {
		App.daggerComponent(context).inject(this);

		final int title;
		final int content;
		final int actionText;
		final MaterialDialog.SingleButtonCallback callback;

		// Only OUTDATED and REDIRECT are accepted; every other type ends in the RuntimeException
		// below.
		switch (alert.getType()) {
			case OUTDATED:
				callback = (p, s) -> goToAppStoreByPackage(context);
				title = R.string.dialog_serveralert_title_outdated;
				content = R.string.dialog_serveralert_outdated;
				actionText = R.string.dialog_serveralert_action_outdated;
				break;
			case REDIRECT:
				// currentCinema must be non-null for REDIRECT, because getAppStores() is called on
				// it when the button is pressed.
				callback = (p, s) -> goToAppStoreByUrl(context, currentCinema.getAppStores());
				title = R.string.dialog_serveralert_title_redirect;
				content = R.string.dialog_serveralert_redirect;
				actionText = R.string.dialog_serveralert_action_redirect;
				break;
			default:
				throw new RuntimeException("Illegal alert type");
		}

		dialog = new MaterialDialog.Builder(context)
				         .title(title)
				         .content(content)
				         .positiveText(actionText)
				         .onPositive(callback)
				         .negativeText(R.string.button_cancel)
				         .build();
	}

	public Dialog create() {
		return dialog;
	}

	/**
	 * Load google play store (or google play web page) by package
	 *
	 * @param context Activity context
	 */
	private void goToAppStoreByPackage(final Context context) {
		final String appPackageName = context.getPackageName();
		try {
			// The market scheme first tries a store app. If no activity handles it,
			// ActivityNotFoundException switches to the web details page for the same package
			// name.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		}
		catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" +
					                                                               "details?id=" + appPackageName)));
		}
	}

	/**
	 * Load app store by url
	 * @param context Activity context
	 * @param stores App store links
	 */
	private void goToAppStoreByUrl(final Context context, final AppStores stores) {
		// A null store set or an empty Android link only logs an error, and nothing is opened.
		if (stores != null && !PMUtil.isNullOrEmpty(stores.getLinkAndroid())) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(stores.getLinkAndroid())));
		}
		else {
			Timber.e("App store link not found");
		}
	}
}
