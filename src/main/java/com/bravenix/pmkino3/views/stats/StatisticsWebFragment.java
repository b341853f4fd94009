/*
 * Base for statistics fragments that sizes a bound bottom spacer to the activity's bottom
 * navigation bar, like StatisticsFragment but without the date picker helper. After view creation
 * it copies the bar's height into the spacer just before the spacer is drawn.
 */
package com.bravenix.pmkino3.views.stats;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.models.mvp.Presenter;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

public abstract class StatisticsWebFragment<V extends MvpView, P extends Presenter<V>> extends MvpFragment<V,P> {

    @BindView(R.id.bottom_space) View bottomSpace;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ensureBottomMargin();
    }

    // Sizes the bottom spacer to the height of the activity's bottom navigation
    private void ensureBottomMargin() {
        final View space = bottomSpace;
        // Either lookup can fail; each failure ends the method and leaves the spacer at its layout
        // height.
        if (space == null) {
            return;
        }
        final BottomNavigationView nav = (BottomNavigationView) getActivity().findViewById(R.id.bnav_statistics);
        if (nav == null) {
            return;
        }

        // The height is read inside the callback, since it is zero until the bar has been laid
        // out.
        Views.doOnceBeforeDraw(space, () -> {
            ViewGroup.LayoutParams params = PMUtil.getLayoutParams(space);
            params.height = nav.getHeight();
            space.setLayoutParams(params);
        });
    }
}
