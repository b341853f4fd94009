/*
 * View binding for SendCrashReport. The constructor looks up the trace TextView, which fails if it
 * is missing, then always throws. unbind always throws as well.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class SendCrashReport_ViewBinding implements Unbinder {
  public SendCrashReport_ViewBinding(SendCrashReport target, View source) {
	  TextView tvTrace = Utils.findRequiredViewAsType(source, R.id.tv_crash_trace, "field 'tvTrace'", TextView.class);
	  // the target has no field to bind the view to
	  throw new NullPointerException();
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
