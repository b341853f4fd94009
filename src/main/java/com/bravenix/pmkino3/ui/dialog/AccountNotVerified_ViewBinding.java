/*
 * Fills AccountNotVerified's progress bar and description fields from an inflated layout and
 * clears them again. ButterKnife.bind returns this object as the dialog's Unbinder.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class AccountNotVerified_ViewBinding implements Unbinder {
    private AccountNotVerified target;

    @UiThread
    public AccountNotVerified_ViewBinding(AccountNotVerified target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout or the view has a different
        // type.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    }

    @Override

    @CallSuper
    public void unbind() {
        AccountNotVerified target = this.target;
        // Clearing target on the first call makes any second unbind throw here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.progressBar = null;
        target.tvDescription = null;
    }
}
