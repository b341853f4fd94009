/*
 * AppCompatButton subclass with no behaviour of its own; each constructor forwards to the matching
 * parent constructor, for use from code or layouts.
 */
package com.bravenix.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class PMButton extends AppCompatButton {

	public PMButton(final Context context) {
		super(context);
	}

	public PMButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PMButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
