/*
 * Configures the two statistics charts with a shared base setup followed by a chart-specific
 * style. Each public method first calls initChart for the settings every chart gets: legend off,
 * an empty description, and a themed no-data message. The pie chart then gets a black hole whose
 * centre text takes the passed colour, with rotation, entry labels and touch turned off. The bar
 * chart instead hides its axes, grid and borders and disables zoom and highlighting.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

final class ChartHelper
{
    static void initPieChart(PieChart chart, int holeColor)
    {
        Resources res = chart.getContext().getResources();

        initChart(chart);

        chart.setDrawHoleEnabled(true);
        // With base 100 a percent fraction resource comes out as a plain percentage, e.g. a value
        // of 50% yields 50, which is the unit the hole radius takes.
        chart.setHoleRadius(res.getFraction(R.fraction.stats_chart_style_hole_radius_percent, 100, 1));
        chart.setTransparentCircleRadius(res.getFraction(R.fraction.stats_chart_style_transp_radius_percent,
                                                         100, 1));
        chart.setDrawSlicesUnderHole(true);
        chart.setHoleColor(Color.BLACK);
        chart.setDrawCenterText(true);
        // The parameter colours only the centre text; the hole itself stays black.
        chart.setCenterTextColor(holeColor);
        chart.setCenterTextSize(KinoUtil.getDimensionDp(res, R.dimen.textsize_big));

        chart.setDrawEntryLabels(false);
        chart.setRotationEnabled(false);
        chart.setTouchEnabled(false);
    }

    static void initBarChart(BarChart chart, int labelColor)
    {
        Resources res = chart.getContext().getResources();

        initChart(chart);

        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setTextColor(labelColor);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawValueAboveBar(true);
        chart.setDrawBarShadow(false);
        chart.setDrawBorders(false);
        chart.setScaleEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setFitBars(false);
    }

    private static void initChart(Chart chart)
    {
        Context ctx = chart.getContext();
        Resources res = ctx.getResources();

        chart.getLegend().setEnabled(false);
        chart.setNoDataText(res.getString(R.string.tv_statistics_empty_chart));
        chart.setNoDataTextColor(PMUtil.support23getColor(ctx, R.color.primary));

        // A description with empty text replaces the chart's own description, so no description
        // label is drawn.
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
    }
}
