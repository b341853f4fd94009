package com.bravenix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import com.bravenix.PMBaseActivity;
import com.bravenix.PMBaseFragment;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class PMUtil {

	private static Timer timer;

	private PMUtil() { }

	/**
	 * True when the device runs the given API level or a later one.
	 */
	public static boolean isAPILevelAbove(final int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * The pair holds the shared View and its transition name; other types throw
	 * ClassCastException.
	 */
	public static void support21addSharedElement(final FragmentTransaction transaction, final Pair<?, ?> sharedElement) {
		transaction.addSharedElement((View) sharedElement.first, (String) sharedElement.second);
	}

	/**
	 * Must run before the activity's content is set.
	 */
	public static void support21setupActivity(final PMBaseActivity activity) {
		if (isAPILevelAbove(Build.VERSION_CODES.LOLLIPOP)) {
			activity.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		}
	}

	/**
	 * FragmentTransitions carries no settings, so a fragment keeps the framework's default
	 * transitions whether or not a config is given.
	 */
	public static void support21setupFragment(final PMBaseFragment fragment, final PMBaseFragment.FragmentTransitions transitions) {
	}

	public static int getScreenWidth(final Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(final Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int support23getColor(final Context context, @ColorRes final int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}

	public static Drawable support21getDrawable(final Context context, @DrawableRes final int drawableRes) {
		return ContextCompat.getDrawable(context, drawableRes);
	}

	/**
	 * True if any of the values is null or empty.
	 */
	public static boolean isNullOrEmpty(final CharSequence... values) {
		if (values == null) {
			return true;
		}
		for (final CharSequence value : values) {
			if (TextUtils.isEmpty(value)) {
				return true;
			}
		}
		return false;
	}

	public static void hideSoftKeyboard(final View view) {
		if (view == null) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Perceived brightness of the colour, from 0 (black) to 1 (white).
	 */
	public static double colorLuminance(final int color) {
		return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
	}

	/**
	 * The same colour one step (10 %) darker, alpha unchanged.
	 */
	public static int colorDarker(final int color) {
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.9f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/**
	 * A new, modifiable list in the set's iteration order.
	 */
	public static <T> List<T> setToList(final Set<T> set) {
		return new ArrayList<>(set);
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] listToArray(final Class<T> type, final List<T> list) {
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}

	/**
	 * Runs the task once after the delay on a shared background thread.
	 */
	public static synchronized void scheduleTimer(final TimerTask task, final long delayMs) {
		if (timer == null) {
			timer = new Timer("PMUtil-timer", true);
		}
		timer.schedule(task, delayMs);
	}

	/**
	 * The view's layout params, or new WRAP_CONTENT params when it has none yet.
	 */
	public static ViewGroup.LayoutParams getLayoutParams(final View view) {
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		return params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * False for a null array.
	 */
	public static boolean arrayContains(final String[] array, final String value) {
		if (array == null) {
			return false;
		}
		for (final String item : array) {
			if (TextUtils.equals(item, value)) {
				return true;
			}
		}
		return false;
	}
}
