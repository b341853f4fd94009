package com.bravenix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bravenix.ui.model.SimpleTimerAdapter;

import org.threeten.bp.Duration;
import org.threeten.bp.ZonedDateTime;

/**
 * Counts down to a goal time, once a second on the main thread. The adapter writes the remaining
 * time into the child views and is told once when the goal is reached while running.
 */
public class TimerView extends LinearLayout {

	private SimpleTimerAdapter adapter;
	private ZonedDateTime goal;
	private boolean running;
	private final Runnable tick = this::update;

	public TimerView(final Context context) {
		super(context);
	}

	public TimerView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAdapter(final SimpleTimerAdapter adapter) {
		this.adapter = adapter;
		update();
	}

	/**
	 * Replaces the goal; a running countdown continues towards the new one.
	 */
	public void setGoal(final ZonedDateTime goal) {
		this.goal = goal;
		update();
	}

	public void start() {
		running = true;
		update();
	}

	/**
	 * Stops the countdown; the last shown time stays.
	 */
	public void pause() {
		running = false;
		removeCallbacks(tick);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			update();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	private void update() {
		removeCallbacks(tick);
		if (adapter == null || goal == null) {
			return;
		}
		final long remainingMillis = Duration.between(adapter.now(), goal).toMillis();
		if (remainingMillis <= 0) {
			adapter.bind(this, 0);
			if (running) {
				running = false;
				adapter.onFinish();
			}
			return;
		}
		// Rounded up, so a fresh 600 s goal shows 10:00 and 0:00 only appears when time is up.
		adapter.bind(this, (remainingMillis + 999) / 1000);
		if (running) {
			final long untilNextSecond = remainingMillis % 1000;
			postDelayed(tick, untilNextSecond == 0 ? 1000 : untilNextSecond);
		}
	}
}
