/*
 * Fills ContactInfo's description text and input field from an inflated layout and clears them
 * again. ButterKnife.bind returns this object as the dialog's Unbinder.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.ui.KinoEditText;

import de.drivein.android.R;

public final class ContactInfo_ViewBinding implements Unbinder {
    private ContactInfo target;

    @UiThread
    public ContactInfo_ViewBinding(ContactInfo target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout or the view has a different
        // type.
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv_contact_info, "field 'tv'", TextView.class);
        target.et = Utils.findRequiredViewAsType(source, R.id.et_contact_info, "field 'et'", KinoEditText.class);
    }

    @Override

    @CallSuper
    public void unbind() {
        ContactInfo target = this.target;
        // Clearing target on the first call makes any second unbind throw here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tv = null;
        target.et = null;
    }
}
