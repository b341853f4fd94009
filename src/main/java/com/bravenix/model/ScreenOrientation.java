/*
 * Converts between the orientation values Android uses for requests and for reports: each constant
 * carries the value to pass to setRequestedOrientation, and fromConfiguration turns a
 * Configuration.orientation reading back into a constant.
 */
package com.bravenix.model;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public enum ScreenOrientation {
	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
	UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	/**
	 * The value for Activity.setRequestedOrientation.
	 */
	public final int activityInfoVal;

	ScreenOrientation(final int activityInfoVal) {
		this.activityInfoVal = activityInfoVal;
	}

	/**
	 * Maps Configuration.orientation; ORIENTATION_UNDEFINED and unknown values give UNSPECIFIED.
	 */
	public static ScreenOrientation fromConfiguration(final int configurationOrientation) {
		// Example: Configuration.ORIENTATION_LANDSCAPE gives LANDSCAPE, whose activityInfoVal is
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
		switch (configurationOrientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				return PORTRAIT;
			case Configuration.ORIENTATION_LANDSCAPE:
				return LANDSCAPE;
			default:
				return UNSPECIFIED;
		}
	}
}
