/*
 * Binds the views of SelectorActivity from its root view and reads the map padding dimension into
 * the activity. unbind clears the view fields once and hands off to the base binding; calling it a
 * second time throws because the target has already been cleared.
 */
package com.bravenix.pmkino3.views.selector;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.bravenix.pmkino3.views.base.BaseActivity_ViewBinding;
import com.bravenix.ui.Rv;

import de.drivein.android.R;

public final class SelectorActivity_ViewBinding
        extends BaseActivity_ViewBinding {

    private SelectorActivity target;

    public SelectorActivity_ViewBinding(final SelectorActivity target,
                                        final View source) {
        super(target, source);
        this.target = target;

        // Optional lookups leave a field null when its id is not present in the inflated layout,
        // so the activity must handle missing views.
        target.rvCinemas = Utils.findOptionalViewAsType(source,
                R.id.rv_cinemas, "field 'rvCinemas'",
                Rv.class);

        target.progressBar = Utils.findOptionalViewAsType(source,
                R.id.progress_bar, "field 'progressBar'",
                ProgressBar.class);

        target.mapView = Utils.findOptionalViewAsType(source,
                R.id.map_view, "field 'mapView'",
                MapView.class);

        // Read from resources rather than from a view, and left in place by unbind because it is a
        // plain int.
        target.mapPadding = source.getContext().getResources().getDimensionPixelSize(R.dimen.selector_map_padding);
    }

    @Override
    public void unbind() {
        final SelectorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvCinemas = null;
        target.progressBar = null;
        target.mapView = null;

        super.unbind();
    }
}
