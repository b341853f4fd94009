/*
 * Each Fragment overload takes the fragment's context and hands it to the matching Context
 * overload, where the null check is. utcNow reads the clock at offset UTC rather than in the
 * device zone.
 */
package com.bravenix.pmkino3.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

/**
 * Toasts and clock helpers. Toasts without a context (e.g. for a detached fragment) are dropped.
 */
public final class LibraryUtil {

    public static void shortToast(@Nullable Context context, @StringRes int resId) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(@Nullable Context context, CharSequence text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fragment.getContext() is null while the fragment is not attached to a host, and the
     * delegated overload then shows no toast.
     */
    public static void shortToast(Fragment fragment, @StringRes int resId) {
        shortToast(fragment.getContext(), resId);
    }

    public static void shortToast(Fragment fragment, CharSequence text) {
        shortToast(fragment.getContext(), text);
    }

    public static void longToast(@Nullable Context context, @StringRes int resId) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void longToast(@Nullable Context context, CharSequence text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void longToast(Fragment fragment, @StringRes int resId) {
        longToast(fragment.getContext(), resId);
    }

    /**
     * Unlike Time.zonedDateTimeNow, the result has offset UTC whatever the device time zone is, so
     * two devices give equal fields for the same instant.
     */
    public static ZonedDateTime utcNow() {
        return ZonedDateTime.now(ZoneOffset.UTC);
    }
}
