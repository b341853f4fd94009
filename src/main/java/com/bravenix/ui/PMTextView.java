/*
 * AppCompatTextView subclass that adds nothing. Each of the three constructors passes its
 * arguments to the matching parent constructor, so it works from code and from layouts.
 */
package com.bravenix.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PMTextView extends AppCompatTextView {

	public PMTextView(final Context context) {
		super(context);
	}

	public PMTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PMTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
