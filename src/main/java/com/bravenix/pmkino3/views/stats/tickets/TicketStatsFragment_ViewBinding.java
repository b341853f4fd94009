/*
 * Connects TicketStatsFragment to its layout. The constructor finds each required view by id and
 * casts it into the matching fragment field. It attaches debounced click listeners that forward to
 * onDateClicked, onSortClicked and onChartsClicked, and resolves the two chart text colours. The
 * superclass binding runs first in the constructor and last in unbind. unbind clears the
 * fragment's fields, detaches every listener through the views kept here, and may be called only
 * once.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.bravenix.pmkino3.views.stats.StatisticsFragment_ViewBinding;
import com.bravenix.ui.Rv;

import de.drivein.android.R;

public class TicketStatsFragment_ViewBinding extends StatisticsFragment_ViewBinding
{
    private TicketStatsFragment target;

    /**
     * These views are kept apart from the fragment's fields, so their listeners can still be
     * removed after those fields are set to null.
     */
    private View button;
    private View sortButtonView;
    private View pieChartView;
    private View barChartView;

    public TicketStatsFragment_ViewBinding(TicketStatsFragment target, View view)
    {
        super(target, view);

        this.target = target;
        // A missing id fails here with a message naming both the field and the click method that
        // depend on it.
        View date = Utils.findRequiredView(view, R.id.button_stats_date, "field 'buttonDate' and method 'onDateClicked'");
        target.buttonDate = Utils.castView(date, R.id.button_stats_date, "field 'buttonDate'", Button.class);
        this.button = date;
        // The debouncing listener ignores a further click that arrives before the first one has
        // finished being handled.
        date.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onDateClicked();
            }
        });
        View sort = Utils.findRequiredView(view, R.id.button_stats_sort, "field 'buttonSort' and method 'onSortClicked'");
        target.buttonSort = Utils.castView(sort, R.id.button_stats_sort, "field 'buttonSort'", Button.class);
        this.sortButtonView = sort;
        sort.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSortClicked();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.rvStats = Utils.findRequiredViewAsType(view, R.id.rv_stats, "field 'rvStats'", Rv.class);
        View pieChart = Utils.findRequiredView(view, R.id.chart_stats, "field 'pieChart' and method 'onChartsClicked'");
        target.pieChart = Utils.castView(pieChart, R.id.chart_stats, "field 'pieChart'", PieChart.class);
        this.pieChartView = pieChart;
        pieChart.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // Both charts route to the same handler and pass the clicked view; the fragment
                // uses its id to pick the chart to switch to.
                target.onChartsClicked(p0);
            }
        });
        View barChart = Utils.findRequiredView(view, R.id.chart_movies, "field 'barChart' and method 'onChartsClicked'");
        target.barChart = Utils.castView(barChart, R.id.chart_movies, "field 'barChart'", BarChart.class);
        this.barChartView = barChart;
        barChart.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onChartsClicked(p0);
            }
        });

        Context context = view.getContext();
        // These two values fill the fragment's colour fields used for the chart value labels.
        target.barChartValueTextColor = ContextCompat.getColor(context, R.color.text);
        target.pieChartValueTextColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public void unbind()
    {
        TicketStatsFragment target = this.target;
        // A second unbind throws, because target is already null after the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.buttonDate = null;
        target.buttonSort = null;
        target.progressBar = null;
        target.rvStats = null;
        target.pieChart = null;
        target.barChart = null;

        button.setOnClickListener(null);
        this.button = null;
        sortButtonView.setOnClickListener(null);
        this.sortButtonView = null;
        pieChartView.setOnClickListener(null);
        this.pieChartView = null;
        barChartView.setOnClickListener(null);
        this.barChartView = null;

        // The base binding is released last, after this class has cleared its own references.
        super.unbind();
    }
}
