/*
 * Binds Login's three view fields to views looked up by id in the inflated layout, failing if any
 * is missing or of another type, and nulls them again on unbind. A second unbind throws
 * IllegalStateException, because the first one clears the target reference.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.ui.KinoEditText;

import de.drivein.android.R;

public final class Login_ViewBinding implements Unbinder {
    private Login target;

    @UiThread
    public Login_ViewBinding(Login target, View source) {
        this.target = target;

        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_login_description, "field 'tvDescription'", TextView.class);
        target.etUpper = Utils.findRequiredViewAsType(source, R.id.et_login_upper, "field 'etUpper'", KinoEditText.class);
        target.etLower = Utils.findRequiredViewAsType(source, R.id.et_login_lower, "field 'etLower'", KinoEditText.class);
    }

    @Override
    public void unbind() {
        Login target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvDescription = null;
        target.etUpper = null;
        target.etLower = null;
    }
}
