/*
 * Base for statistics fragments that bind a bottom spacer view and size it so content is not
 * hidden behind the activity's bottom navigation bar. After the view is created,
 * ensureBottomMargin finds the navigation bar in the host activity. Just before the spacer is
 * drawn, it copies the bar's height into the spacer's layout height. Subclasses also get
 * showDateDialog, a date picker that opens on a given date and is limited to the current year and
 * the two years before it.
 */
package com.bravenix.pmkino3.views.stats;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.models.mvp.Presenter;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import org.threeten.bp.LocalDate;

public abstract class StatisticsFragment<V extends MvpView, P extends Presenter<V>> extends MvpFragment<V, P> {

    @BindView(R.id.bottom_space) View bottomSpace;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ensureBottomMargin();
    }

    protected final void showDateDialog(LocalDate currentFromDate, Action1<LocalDate> callback) {
        DatePickerDialog picker = Dialogs.datePicker(getContext(), currentFromDate, callback);
        // The year comes from the current zoned time, so a current year Y offers years Y-2 through
        // Y.
        int currentYear = Time.zonedDateTimeNow().getYear();
        picker.setYearRange(currentYear - 2, currentYear);
        picker.show(getFragmentManager(), "DatePickerDialog.TAG");
    }

    // Sizes the bottom spacer to the height of the activity's bottom navigation
    private void ensureBottomMargin() {
        final View space = bottomSpace;
        // With no spacer bound there is nothing to size, and the layout keeps its own height.
        if (space == null) {
            return;
        }
        final BottomNavigationView nav = (BottomNavigationView) getActivity().findViewById(R.id.bnav_statistics);
        // Also gives up when the host activity has no statistics navigation bar.
        if (nav == null) {
            return;
        }

        // The bar's height is read inside the callback rather than now, because a view reports
        // zero height until it has been laid out.
        Views.doOnceBeforeDraw(space, () -> {
            ViewGroup.LayoutParams params = PMUtil.getLayoutParams(space);
            params.height = nav.getHeight();
            space.setLayoutParams(params);
        });
    }
}
