/*
 * Static factories that build MaterialDialog-based dialogs and wire caller callbacks to their
 * buttons and to dismissal. Simple dialogs are assembled here on DialogsBase.newBuilder, which
 * supplies the shared theme colors. The more involved ones delegate to helper classes such as
 * Login or PaymentOptionExtras, whose constructors build the dialog and whose create() returns it.
 * Some factories call show() and so display the dialog at once, while others call build() and
 * leave showing it to the caller. Callbacks run either from button listeners or from the dismiss
 * listener, which fires however the dialog closes.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Optional;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.functions.Action2;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.FeesDeposit;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.PaymentOption;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.LocalDate;

/** Helper class for building various dialogs, sometimes with bundled callbacks */
public final class Dialogs extends DialogsBase {

    /**
     * Delegates to Login, which builds the whole dialog in its constructor; negativeCb runs when
     * the cancel button is pressed, before the dialog is dismissed.
     */
    public static Dialog login(Context context, Action0 positiveCb, Action0 negativeCb) {
        return new Login(context, positiveCb, negativeCb).create();
    }

    /**
     * Same login dialog with no cancel callback; Login checks for null before calling it, so
     * cancel only closes the dialog.
     */
    public static Dialog login(Context context, Action0 positiveCb) {
        return new Login(context, positiveCb, null).create();
    }

    public static Dialog deleteAccount(Context context, Action0 positiveCb) {
        return new DeleteAccount(context, positiveCb).create();
    }

    /**
     * The FeesDeposit and both callbacks are passed unchanged to CustomerCardDeposit, which owns
     * the dialog and decides when onAmount and cancelCb are called.
     */
    public static Dialog depositIntoCustomerCard(
            Context context,
            FeesDeposit deposit,
            Action1 onAmount,
            Action0 cancelCb) {
        return new CustomerCardDeposit(context, deposit, onAmount, cancelCb).create();
    }

    public static Dialog attachCustomerCard(Context context, Action0 positiveCb) {
        // Passes null as the third constructor argument, so this factory supplies no second
        // callback.
        return new CustomerCardAttach(context, positiveCb, null).create();
    }

    public static Dialog accountNotVerified(Context context, @StringRes int bodyResId) {
        return new AccountNotVerified(context, bodyResId).create();
    }

    public static Dialog disabledSeatConcessions(Context context, Action0 onDismiss) {
        // Shown immediately via show(); onDismiss runs whenever the dialog closes, whether through
        // the close button, which auto-dismisses, or by cancelling it.
        return newBuilder(context)
                .title(R.string.dialog_seat_concessions_disabled_title)
                .content(R.string.dialog_seat_concessions_disabled)
                .positiveText(R.string.button_close)
                .dismissListener(dialog -> onDismiss.call())
                .autoDismiss(true)
                .show();
    } 

    public static Dialog cancelPayment(Context context, Action0 onCancelPayment) {
        // Displayed right away; the payment is only cancelled through the positive button, while
        // the negative button just closes the dialog through autoDismiss.
        return newBuilder(context)
                .title(R.string.dialog_cancelpay_title)
                .content(R.string.dialog_cancelpay)
                .positiveText(R.string.button_paycancel)
                .negativeText(R.string.button_nocancel)
                .autoDismiss(true)
                .onPositive((dialog, which) -> onCancelPayment.call())
                .show();
    }

    public static Dialog confirm(
            Context context, Action0 doConfirm, @StringRes int title, @StringRes int content) {
        // Defaults the positive button label to the generic yes text and forwards to the
        // five-argument overload.
        return confirm(context, doConfirm, title, content, R.string.button_yes);
    }

    public static Dialog confirm(
            Context context,
            Action0 doConfirm,
            @StringRes int title,
            @StringRes int content,
            @StringRes int positiveText) {
        // doConfirm runs only on the positive button; cancel and back simply close the dialog. The
        // dialog is already shown when it is returned.
        return newBuilder(context)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(R.string.button_cancel)
                .autoDismiss(true)
                .onPositive((dialog, which) -> doConfirm.call())
                .show();
    }

    public static Dialog confirm(
            Context context,
            Action0 doConfirm,
            @StringRes int title,
            String text,
            @StringRes int positiveText) {
        // Same as the resource-based overload, but the body is a ready string, so content
        // assembled at run time can be shown.
        return newBuilder(context)
                .title(title)
                .content(text)
                .positiveText(positiveText)
                .negativeText(R.string.button_cancel)
                .autoDismiss(true)
                .onPositive((dialog, which) -> doConfirm.call())
                .show();
    }

    public static Dialog cancelReservation(Context context, Action0 onCancelReservation) {
        // Unlike cancelPayment this uses build(), so the returned dialog is not visible until the
        // caller shows it.
        return newBuilder(context)
                .title(R.string.dialog_cancelres_title)
                .content(R.string.dialog_cancelres)
                .positiveText(R.string.button_confirmcancel)
                .negativeText(R.string.button_nocancel)
                .autoDismiss(true)
                .onPositive((dialog, which) -> onCancelReservation.call())
                .build();
    }

    public static Dialog cancelOrder(Context context, Action0 onCancelOrder) {
        // Also returned unshown via build(); onCancelOrder runs only on the positive button, the
        // negative one just closes.
        return newBuilder(context)
                .title(R.string.dialog_cancelorder_title)
                .content(R.string.dialog_cancelorder)
                .positiveText(R.string.button_confirmcancelorder)
                .negativeText(R.string.button_nocancel)
                .autoDismiss(true)
                .onPositive((dialog, which) -> onCancelOrder.call())
                .build();
    }

    public static Dialog deletePurchase(Context context, Purchase purchase, Action0 onDelete) {
        return new DeletePurchase(context, purchase, onDelete).create();
    }

    public static Dialog contactInfo(Context context, Action1 positiveCb) {
        return new ContactInfo(context, positiveCb).create();
    }

    public static Dialog resetPassword(
            Context context, CharSequence prefillEmail, Action0 success, Action1<Throwable> error) {
        return new ResetPassword(context, prefillEmail, success, error).create();
    }

    public static Dialog notice(Context context, @StringRes int content, Action0 dismiss) {
        // Returned unshown. The dismiss callback is optional and runs on any dismissal, including
        // after the OK press, because autoDismiss closes the dialog.
        return newBuilder(context)
                .title(R.string.dialog_notice_title)
                .content(content)
                .positiveText(R.string.button_ok)
                .autoDismiss(true)
                .dismissListener(dialog -> {
                    if (dismiss != null) {
                        dismiss.call();
                    }
                })
                .build();
    }

    public static Dialog noticeScanSeat(Context context, @StringRes int content, Runnable onDismiss) {
        // Has no title and a single next button; onDismiss must be non-null, because it is run on
        // every dismissal without a check.
        return newBuilder(context)
                .content(content)
                .positiveText(R.string.button_next)
                .autoDismiss(true)
                .dismissListener(dialog -> onDismiss.run())
                .build();
    }

    public static Dialog notice(Context context, String content, Action0 dismiss) {
        return newBuilder(context)
                .title(R.string.dialog_notice_title)
                .content(content)
                .positiveText(R.string.button_ok)
                .autoDismiss(true)
                .dismissListener(dialog -> {
                    if (dismiss != null) {
                        dismiss.call();
                    }
                })
                .build();
    }

    public static Dialog notice(Context context, String content) {
        // Plain notice with no dismiss callback.
        return notice(context, content, null);
    }

    public static Dialog notice(Context context, @StringRes int content) {
        // Resolves the string resource first and forwards to the String overload, which ends in
        // notice(Context, String, Action0) with a null callback.
        return notice(context, context.getString(content));
    }

    public static Dialog moduleNotActivated(Context context, Action0 onDismiss) {
        // Reads the current cinema once when the dialog is built; its lower-cased name fills the
        // email subject format string. autoDismiss is off, so the close button dismisses
        // explicitly and the neutral button leaves the dialog open while the mail chooser starts.
        // cancelable(false) means back presses and outside taps do nothing.
        final CinemaInfoProvider infoProvider =
                App.daggerComponent(context).cinemaInfoProvider();
        final Cinema cinema = infoProvider.getCinema().get();
        final String cinemaName = cinema.getName().toLowerCase();
        return newBuilder(context)
                .content(R.string.dialog_modulenotactivated_text)
                .positiveText(R.string.button_close)
                .neutralText(R.string.button_activate_function)
                .autoDismiss(false)
                .cancelable(false)
                .onPositive((dialog, which) -> dialog.dismiss())
                .onNeutral((dialog, which) -> {
                    // ACTION_SENDTO with a mailto URI targets apps that handle email addresses;
                    // subject and body are added as extras and a chooser lets the user pick the
                    // app.
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + context.getString(R.string.dialog_modulenotactivated_email_to)));
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            context.getString(R.string.dialog_modulenotactivated_email_subj, cinemaName));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            context.getString(R.string.dialog_modulenotactivated_email_text));
                    context.startActivity(Intent.createChooser(intent,
                            context.getString(R.string.dialog_modulenotactivated_email_intentchoose)));
                })
                .dismissListener(dialog -> {
                    if (onDismiss != null) {
                        onDismiss.call();
                    }
                })
                .build();
    }

    /**
     * Shows a dialog that helps the user perform a network connectivity check and provides more information.
     *
     * @param context         {@link Context}
     * @param content         the content to display in the dialog
     * @param doWhenDismissed the callback which is called when the neutral button is pressed
     * @param autoDismiss     determines whether the dialog is dismissed when a button is clicked on it. Basically
     *                        you want to make this false if accompanied by an activity that polls network availability
     *                        so it can dismiss the dialog at the appropriate time (only if network restored though)
     * @param cancelable      determines whether the dialog can be canceled (via hardware/software button or by
     *                        tapping outside)
     * @return the dialog
     */
    public static Dialog networkRequired(
            Context context,
            @StringRes int content,
            @Nullable Action0 doWhenDismissed,
            boolean autoDismiss,
            boolean cancelable,
            @StringRes int neutralAction) {
        // The neutral listener is attached only when a callback is given; otherwise the neutral
        // button only closes the dialog, and only if autoDismiss is true.
        MaterialDialog.Builder b = newBuilder(context);
        if (doWhenDismissed != null) {
            b.onNeutral((dialog, which) -> doWhenDismissed.call());
        }
        b.title(R.string.dialog_nonetwork_title)
                .content(content)
                .cancelable(cancelable)
                .positiveText(R.string.button_networksettings)
                .onPositive((dialog, which) -> {
                    // The settings intent is optional; when it is absent, a short toast says no
                    // app can handle it instead of an activity being started.
                    final Optional<Intent> maybeIntent = KinoUtil.createWifiSettingsIntent(context);
                    if (maybeIntent.isPresent()) {
                        context.startActivity(maybeIntent.get());
                    } else {
                        LibraryUtil.shortToast(context, R.string.toast_canthandleintent);
                    }
                })
                .neutralText(neutralAction)
                .autoDismiss(autoDismiss);
        return b.build();
    }

    /**
     * Shortcut for {@link #networkRequired(Context, int, Action0, boolean, boolean, int)} with the following defaults
     * passed to it:
     * <ul>
     *      <li>{@code content}: {@code R.string.dialog_errornetwork}</li>
     *      <li>{@code doWhenDismissed}: {@code null}</li>
     *      <li>{@code autoDismiss}: {@code true}</li>
     *      <li>{@code cancelable}: {@code true}</li>
     *      <li>{@code neutralAction}: {@code R.string.button_ok}</li>
     * </ul>
     *
     * @param context {@link Context}
     * @return the dialog
     */
    public static Dialog networkRequired(Context context) {
        // Goes through networkRequired(Context, int), which fills in the remaining defaults listed
        // above.
        return networkRequired(context, R.string.dialog_errornetwork);
    }

    /**
     * Shorthand for {@link #networkRequired(Context, int, Action0, boolean, boolean, int)} with only
     * the parameter {@code doWhenDismissed} explicitly.
     *
     * @param context         {@link Context}
     * @param doWhenDismissed the callback which is called when the neutral button is pressed
     * @return the dialog
     */
    public static Dialog networkRequired(Context context, Action0 doWhenDismissed) {
        return networkRequired(context, R.string.dialog_errornetwork, doWhenDismissed, true, true, R.string.button_ok);
    }

    public static Dialog networkRequired(Context context, @StringRes int content) {
        // Custom content with the usual defaults: no neutral callback, auto dismiss, cancelable,
        // and OK as the neutral label.
        return networkRequired(context, content, null, true, true, R.string.button_ok);
    }

    public static Dialog composeMovieFilters(
            Context context,
            List<Genre> allMoviesGenres,
            List<PerformanceAttr> allMoviesAttrs,
            List<Genre> currentGenres,
            List<PerformanceAttr> currentAttrs,
            @Nullable Action2<Set<Genre>, Set<PerformanceAttr>> onApply,
            @Nullable Action0 onClose) {
        // Passes the full genre and attribute lists plus the current selections to
        // ComposeMovieFilters; onApply receives the chosen sets, and both callbacks may be null.
        return new ComposeMovieFilters(
                context, allMoviesGenres, allMoviesAttrs, currentGenres, currentAttrs, onApply, onClose).create();
    }

    public static Dialog selectMovie(Context context, List<Movie> movies, Action1<Movie> onSelected) {
        return new SelectMovie(context, movies, onSelected).create();
    }

    public static Dialog sendPush(Context context, Action0 onSet) {
        return new SendPush(context, onSet).create();
    }

    public static Dialog paymentOptionExtras(Context context, PaymentOption option, Action1<Map<String, String>> onFilled) {
        return new PaymentOptionExtras(context, option, onFilled).create();
    }

    public static Dialog statisticsSortMethods(Context context, int current, Action1<Integer> onSelected) {
        // Item order fixes the meaning of the index: 0 popularity, 1 time, 2 alphabetical, 3
        // theatre. current preselects one row, the choice callback returns true so a tap only
        // moves the selection, and the index is read when the sort button is pressed. Example:
        // with current 1 and a tap on the third row, onSelected receives 2.
        return newBuilder(context)
                .title(R.string.dialog_statistics_sortmethods_title)
                .items(context.getString(R.string.button_sort_stats_popularity),
                       context.getString(R.string.button_sort_stats_time),
                       context.getString(R.string.button_sort_stats_alphabetically),
                       context.getString(R.string.button_sort_stats_theatre))
                .itemsCallbackSingleChoice(current, (dialog, itemView, index, text) -> true)
                .positiveText(R.string.button_sort)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> onSelected.call(dialog.getSelectedIndex()))
                .build();
    }

    public static DatePickerDialog datePicker(Context context, @Nullable LocalDate initialDate, Action1<LocalDate> onSelected) {
        // A null initial date falls back to today's date from Time.
        if (initialDate == null) {
            initialDate = Time.localDateNow();
        }
        final int primaryColor = PMUtil.support23getColor(context, R.color.primary);
        final int accentColor = PMUtil.support23getColor(context, R.color.accent);
        // Header text switches to dark when the primary color's luminance is above 0.7, so a light
        // header still gets readable text.
        final boolean colorDark = PMUtil.colorLuminance(primaryColor) > 0.7; // this is the threshold
        // The picker counts months from zero while LocalDate uses 1 to 12, hence minus one going
        // in and plus one coming out. For 15 March the picker gets month 2, and choosing month
        // index 2 yields LocalDate month 3.
        return new DatePickerDialog.Builder(
                (view, year, monthOfYear, dayOfMonth) -> onSelected.call(LocalDate.of(year, monthOfYear + 1, dayOfMonth)),
                initialDate.getYear(), initialDate.getMonthValue() - 1, initialDate.getDayOfMonth())
                .setThemeDark(true)
                .setHeaderColor(primaryColor)
                .setAccentColor(accentColor)
                .setHeaderTextDark(colorDark)
                .build();
    }
}
