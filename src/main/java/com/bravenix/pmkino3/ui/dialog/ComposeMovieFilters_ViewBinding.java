/*
 * Fills ComposeMovieFilters' section layouts, count labels and chip clouds from an inflated layout
 * and clears them again. ButterKnife.bind returns this object as the dialog's Unbinder, which runs
 * from the dismiss listener.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

import eu.fiskur.chipcloud.ChipCloud;

public final class ComposeMovieFilters_ViewBinding implements Unbinder {
    private ComposeMovieFilters target;

    @UiThread
    public ComposeMovieFilters_ViewBinding(ComposeMovieFilters target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout or the view has a different
        // type, so the dialog layout must contain all six views.
        target.layoutGenres = Utils.findRequiredViewAsType(source, R.id.layout_genres, "field 'layoutGenres'", LinearLayout.class);
        target.tvGenres = Utils.findRequiredViewAsType(source, R.id.tv_filter_genres, "field 'tvGenres'", TextView.class);
        target.tvAttrs = Utils.findRequiredViewAsType(source, R.id.tv_filter_attrs, "field 'tvAttrs'", TextView.class);
        target.layoutAttrs = Utils.findRequiredViewAsType(source, R.id.layout_attrs, "field 'layoutAttrs'", LinearLayout.class);
        target.tagViewGenres = Utils.findRequiredViewAsType(source, R.id.tag_view_genres, "field 'tagViewGenres'", ChipCloud.class);
        target.tagViewAttrs = Utils.findRequiredViewAsType(source, R.id.tag_view_attrs, "field 'tagViewAttrs'", ChipCloud.class);
    }

    @Override

    @CallSuper
    public void unbind() {
        ComposeMovieFilters target = this.target;
        // Clearing target on the first call makes any second unbind throw here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // After this, any use of these fields in ComposeMovieFilters sees null.
        target.layoutGenres = null;
        target.tvGenres = null;
        target.tvAttrs = null;
        target.layoutAttrs = null;
        target.tagViewGenres = null;
        target.tagViewAttrs = null;
    }
}
