/*
 * Binds the fragment's three view fields by id, and findRequiredViewAsType fails when a view is
 * missing or has the wrong type. unbind nulls those fields and clears target, so a second unbind
 * call throws IllegalStateException.
 */
package com.bravenix.pmkino3.views.main.purchase.overview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravenix.ui.PMTextView;

import de.drivein.android.R;

public class PurchaseOverviewFragment_ViewBinding implements Unbinder {
    private PurchaseOverviewFragment target;

    public PurchaseOverviewFragment_ViewBinding(PurchaseOverviewFragment target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_wheel, "field 'tvTitle'", PMTextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        PurchaseOverviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.progressBar = null;
        target.contentLayout = null;
    }
}
