/*
 * Shared base for the dialog factories: newBuilder creates a MaterialDialog builder themed from
 * the app's text color, and the generic message and error dialogs here are assembled on it.
 * Optional callbacks are only attached when non-null, so a null leaves that button to just close
 * the dialog through autoDismiss.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

public class DialogsBase {

    // -------------------------------
    //  Message
    // -------------------------------

    public static Dialog message(Context context, @StringRes int titleResId, @StringRes int messageResId) {
        // Returned unshown; the OK button closes it through autoDismiss.
        return newBuilder(context)
                .title(titleResId)
                .content(messageResId)
                .positiveText(R.string.button_ok)
                .autoDismiss(true)
                .build();
    }

    // -------------------------------
    //  Error
    // -------------------------------

    public static Dialog errorTicketsSync(
            Context context,
            Action0 onSync,
            Action0 onDismiss) {
        // Positive starts a ticket sync and neutral closes. Both close the dialog because
        // autoDismiss is on, so onDismiss also runs after a sync press.
        MaterialDialog.Builder b = newBuilder(context)
                .title(R.string.dialog_error_ticket_load_title)
                .content(R.string.dialog_error_ticket_load)
                .neutralText(R.string.button_close)
                .positiveText(R.string.button_tickets_sync)
                .autoDismiss(true);
        if (onSync != null) {
            b.onPositive((dialog, which) -> onSync.call());
        }
        if (onDismiss != null) {
            b.dismissListener(dialog -> onDismiss.call());
        }
        return b.build();
    }

    public static Dialog errorViewSetup(
            Context context,
            Action0 onRetry,
            @Nullable Action0 onMenu) {
        // cancelable(false) means only the two buttons close this dialog; retry sits on the
        // positive button and the neutral close button leads to onMenu.
        MaterialDialog.Builder b = newBuilder(context)
                .title(R.string.dialog_error_view_setup_title)
                .content(R.string.dialog_error_view_setup_text)
                .neutralText(R.string.button_close)
                .positiveText(R.string.button_ok)
                .cancelable(false)
                .autoDismiss(true);
        if (onRetry != null) {
            b.onPositive((dialog, which) -> onRetry.call());
        }
        if (onMenu != null) {
            b.onNeutral((dialog, which) -> onMenu.call());
        }
        return b.build();
    }

    // -------------------------------
    //  Mixed
    // -------------------------------

    public static Dialog message(
            Context context, String title, String message, @Nullable Action0 doConfirm, @Nullable Action0 doDismiss) {
        // The neutral button is labelled cancel and has no callback of its own; it closes the
        // dialog, and doDismiss runs after any close, including after doConfirm.
        MaterialDialog.Builder b = newBuilder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.button_ok)
                .neutralText(R.string.button_cancel)
                .autoDismiss(true);
        if (doConfirm != null) {
            b.onPositive((dialog, which) -> doConfirm.call());
        }
        if (doDismiss != null) {
            b.dismissListener(dialog -> doDismiss.call());
        }
        return b.build();
    }

    // -------------------------------
    //  Utilities
    // -------------------------------

    public static MaterialDialog.Builder newBuilder(Context context) {
        // If the configured text color is dark, the dialog uses the light theme with dark title
        // and content on white; otherwise it uses the dark theme with white text on bg_main_1, so
        // text and background always contrast.
        final boolean colorDark = DialogUtils.isColorDark(PMUtil.support23getColor(context, R.color.text));
        final Theme theme = colorDark ? Theme.LIGHT : Theme.DARK;
        return new MaterialDialog.Builder(context)
                .theme(theme)
                .titleColorRes(colorDark ? R.color.text_dark : android.R.color.white)
                .contentColorRes(colorDark ? R.color.text_dark : android.R.color.white)
                .backgroundColorRes(colorDark ? R.color.white : R.color.bg_main_1);
    }
}
