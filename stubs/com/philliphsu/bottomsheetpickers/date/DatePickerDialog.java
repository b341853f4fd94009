// Stand-in for BottomSheetPickers (com.philliphsu:bottomsheetpickers, JitPack), which no registry
// here serves: only the members this app calls.
package com.philliphsu.bottomsheetpickers.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog with a coloured header showing the picked date, a spinner DatePicker and OK/Cancel.
 * Months are 0-based like Calendar. The listener is not saved with the state, so a dialog
 * recreated by the system dismisses itself.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String YEAR = "year", MONTH = "month", DAY = "day", MIN_YEAR = "minYear",
            MAX_YEAR = "maxYear", DARK = "dark", HEADER_COLOR = "headerColor",
            ACCENT_COLOR = "accentColor", HEADER_TEXT_DARK = "headerTextDark";

    @Nullable private OnDateSetListener listener;
    @Nullable private DatePicker picker;
    private TextView tvYear, tvDate;

    public DatePickerDialog() {
    }

    /** Limits the picker to 1 January of minYear through 31 December of maxYear. */
    public void setYearRange(int minYear, int maxYear) {
        if (minYear > maxYear) throw new IllegalArgumentException("minYear > maxYear");
        Bundle args = args();
        args.putInt(MIN_YEAR, minYear);
        args.putInt(MAX_YEAR, maxYear);
        if (picker != null) applyYearRange(picker, args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) { // recreated by the system: nobody to report to
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation") // setCalendarViewShown/setSpinnersShown: still the way to get spinners
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = args();
        final Context context = requireContext();
        final boolean dark = args.getBoolean(DARK, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, dark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        final Context themed = builder.getContext();

        final LinearLayout root = new LinearLayout(themed);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createHeader(themed, args));

        // Dates are picked with the platform's spinner DatePicker inside a plain AlertDialog,
        // whereas the library shows a bottom sheet with a month grid of days and a year list.
        final DatePicker dp = new DatePicker(themed, null, 0, android.R.style.Widget_DatePicker);
        dp.setCalendarViewShown(false);
        dp.setSpinnersShown(true);
        Calendar now = Calendar.getInstance();
        int year = args.getInt(YEAR, now.get(Calendar.YEAR));
        int month = args.getInt(MONTH, now.get(Calendar.MONTH));
        int day = args.getInt(DAY, now.get(Calendar.DAY_OF_MONTH));
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(YEAR, year);
            month = savedInstanceState.getInt(MONTH, month);
            day = savedInstanceState.getInt(DAY, day);
        }
        dp.init(year, month, day, (view, y, m, d) -> updateHeader(y, m, d));
        applyYearRange(dp, args);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(dp, lp);
        picker = dp;
        updateHeader(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());

        final ScrollView scroll = new ScrollView(themed);
        scroll.addView(root);
        final AlertDialog dialog = builder.setView(scroll)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    dp.clearFocus(); // commits text typed into the spinners
                    if (listener != null) {
                        listener.onDateSet(this, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Here the accent colour only tints the two buttons; in the library it also marks the
        // selected day and the other highlighted parts of the picker.
        if (args.containsKey(ACCENT_COLOR)) {
            final int accent = args.getInt(ACCENT_COLOR);
            dialog.setOnShowListener(d -> {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button b = dialog.getButton(which);
                    if (b != null) b.setTextColor(accent);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picker != null) {
            outState.putInt(YEAR, picker.getYear());
            outState.putInt(MONTH, picker.getMonth());
            outState.putInt(DAY, picker.getDayOfMonth());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        picker = null;
    }

    private LinearLayout createHeader(Context context, Bundle args) {
        final LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        final int pad = dp(context, 20);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(args.containsKey(HEADER_COLOR)
                ? args.getInt(HEADER_COLOR) : themeAccent(context));
        final int textColor = args.getBoolean(HEADER_TEXT_DARK, false) ? 0xDE000000 : Color.WHITE;
        tvYear = new TextView(context);
        tvYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvYear.setTextColor(textColor);
        tvYear.setAlpha(0.7f);
        tvDate = new TextView(context);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tvDate.setTextColor(textColor);
        header.addView(tvYear);
        header.addView(tvDate);
        return header;
    }

    private void updateHeader(int year, int month, int day) {
        if (tvYear == null || tvDate == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "EEEMMMd");
        tvYear.setText(String.valueOf(year));
        tvDate.setText(new SimpleDateFormat(pattern, locale).format(c.getTime()));
    }

    private static void applyYearRange(DatePicker dp, Bundle args) {
        if (!args.containsKey(MIN_YEAR)) return;
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(args.getInt(MIN_YEAR), Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(args.getInt(MAX_YEAR), Calendar.DECEMBER, 31);
        // Widen first so neither call is rejected for crossing the other bound.
        dp.setMinDate(Math.min(min.getTimeInMillis(), dp.getMinDate()));
        dp.setMaxDate(max.getTimeInMillis());
        dp.setMinDate(min.getTimeInMillis());
    }

    private static int themeAccent(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return 0xFF009688;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private Bundle args() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    /** Collects the start date and colours; build() returns an unshown dialog. */
    public static class Builder {
        private final OnDateSetListener listener;
        private final Bundle args = new Bundle();

        public Builder(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            this.listener = listener;
            args.putInt(YEAR, year);
            args.putInt(MONTH, monthOfYear);
            args.putInt(DAY, dayOfMonth);
        }

        public Builder setThemeDark(boolean dark) {
            args.putBoolean(DARK, dark);
            return this;
        }

        public Builder setHeaderColor(int color) {
            args.putInt(HEADER_COLOR, color);
            return this;
        }

        public Builder setAccentColor(int color) {
            args.putInt(ACCENT_COLOR, color);
            return this;
        }

        public Builder setHeaderTextDark(boolean dark) {
            args.putBoolean(HEADER_TEXT_DARK, dark);
            return this;
        }

        public DatePickerDialog build() {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.listener = listener;
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
