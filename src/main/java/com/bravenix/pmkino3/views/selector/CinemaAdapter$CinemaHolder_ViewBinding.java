/*
 * Connects a CinemaHolder to its row views: the constructor finds the name and distance TextViews
 * inside the given view and assigns them to the holder, failing if either is missing or of another
 * type, and unbind clears them again.
 */
package com.bravenix.pmkino3.views.selector;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class CinemaAdapter$CinemaHolder_ViewBinding implements Unbinder {
    private CinemaAdapter.CinemaHolder target;

    public CinemaAdapter$CinemaHolder_ViewBinding(CinemaAdapter.CinemaHolder target, View source) {
        this.target = target;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    }

    @Override
    public void unbind() {
        CinemaAdapter.CinemaHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a second unbind call throw instead of clearing
        // twice.
        this.target = null;

        target.tvName = null;
        target.tvDistance = null;
    }
}
