/*
 * Upper-cases the text shown in a view, using the first locale of the context's configuration,
 * which is read once at construction. The text the view holds is unchanged.
 */
package com.bravenix.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * Shows a TextView's text in upper case, using the locale of the given context.
 */
public class AllCapsTransformationMethod implements TransformationMethod {

	private final Locale locale;

	public AllCapsTransformationMethod(final Context context) {
		// The locale is fixed here, so a later configuration change does not reach existing
		// instances; with Turkish first, "i" becomes "İ".
		locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
	}

	@Override
	public CharSequence getTransformation(final CharSequence source, final View view) {
		// Null passes through as null.
		return source != null ? source.toString().toUpperCase(locale) : null;
	}

	@Override
	public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused, final int direction, final Rect previouslyFocusedRect) { }
}
