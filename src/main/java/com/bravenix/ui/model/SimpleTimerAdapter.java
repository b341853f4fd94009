package com.bravenix.ui.model;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;

import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Writes a TimerView's remaining time into two TextViews inside it, minutes and seconds, and
 * reports when the time is up. Built with {@link Builder}.
 */
public final class SimpleTimerAdapter {

	public interface Clock {
		ZonedDateTime now();
	}

	public interface OnFinishListener {
		void onFinish();
	}

	private final Clock clock;
	@IdRes private final int minutesViewId;
	@IdRes private final int secondsViewId;
	private final int minutesDigits;
	private final int secondsDigits;
	private final List<OnFinishListener> finishListeners;

	private SimpleTimerAdapter(final Builder builder) {
		clock = builder.clock;
		minutesViewId = builder.minutesViewId;
		secondsViewId = builder.secondsViewId;
		minutesDigits = builder.minutesDigits;
		secondsDigits = builder.secondsDigits;
		finishListeners = Collections.unmodifiableList(new ArrayList<>(builder.finishListeners));
	}

	public ZonedDateTime now() {
		return clock.now();
	}

	/**
	 * Without a minutes view the seconds view shows all remaining seconds, e.g. 125 instead of
	 * 2 and 05.
	 */
	public void bind(final View timerView, final long remainingSeconds) {
		final boolean withMinutes = minutesViewId != 0;
		if (withMinutes) {
			setText(timerView, minutesViewId, remainingSeconds / 60, minutesDigits);
		}
		if (secondsViewId != 0) {
			setText(timerView, secondsViewId, withMinutes ? remainingSeconds % 60 : remainingSeconds, secondsDigits);
		}
	}

	public void onFinish() {
		for (final OnFinishListener listener : finishListeners) {
			listener.onFinish();
		}
	}

	private static void setText(final View timerView, @IdRes final int id, final long value, final int digits) {
		final TextView textView = timerView.findViewById(id);
		if (textView != null) {
			textView.setText(String.format(Locale.ROOT, "%0" + digits + "d", value));
		}
	}

	public static final class Builder {
		private final Clock clock;
		private int minutesViewId;
		private int secondsViewId;
		private int minutesDigits = 1;
		private int secondsDigits = 1;
		private final List<OnFinishListener> finishListeners = new ArrayList<>(1);

		/**
		 * The clock gives the current time that the goal is measured against.
		 */
		public Builder(final Clock clock) {
			this.clock = clock;
		}

		public Builder showMinutes(@IdRes final int textViewId) {
			minutesViewId = textViewId;
			return this;
		}

		public Builder showSeconds(@IdRes final int textViewId) {
			secondsViewId = textViewId;
			return this;
		}

		/**
		 * Minimum number of digits, padded with leading zeros.
		 */
		public Builder displayMinutesDigits(final int digits) {
			minutesDigits = Math.max(1, digits);
			return this;
		}

		public Builder displaySecondsDigits(final int digits) {
			secondsDigits = Math.max(1, digits);
			return this;
		}

		public Builder addOnFinishListener(final OnFinishListener listener) {
			finishListeners.add(listener);
			return this;
		}

		public SimpleTimerAdapter build() {
			return new SimpleTimerAdapter(this);
		}
	}
}
