/*
 * Implements ButterKnife's Unbinder for CrashReport, looking up a TextView by the crash trace id
 * in the given view.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class CrashReport_ViewBinding implements Unbinder {
    public CrashReport_ViewBinding(CrashReport target, View source) {
        // Throws when the id is missing from the layout or the view is not a TextView.
        TextView tvTrace = Utils.findRequiredViewAsType(source, R.id.tv_crash_trace, "field 'tvTrace'", TextView.class);
        throw new NullPointerException();
    }

    @Override
    @CallSuper
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
