/*
 * Fills CustomerCardAttach's id and PIN fields from an inflated layout and clears them again.
 * ButterKnife.bind returns this object as the dialog's Unbinder, which runs from performDismiss.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.ui.KinoEditText;

import de.drivein.android.R;

public final class CustomerCardAttach_ViewBinding implements Unbinder {
    private CustomerCardAttach target;

    @UiThread
    public CustomerCardAttach_ViewBinding(CustomerCardAttach target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout or the view is not a
        // KinoEditText.
        target.etId = Utils.findRequiredViewAsType(source, R.id.et_customercard_attach_id, "field 'etId'", KinoEditText.class);
        target.etPin = Utils.findRequiredViewAsType(source, R.id.et_customercard_attach_pin, "field 'etPin'", KinoEditText.class);
    }

    @Override

    @CallSuper
    public void unbind() {
        CustomerCardAttach target = this.target;
        // Clearing target on the first call makes any second unbind throw here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.etId = null;
        target.etPin = null;
    }
}
