/*
 * Shows ticket statistics for one day as a list together with either a pie or a bar chart, with a
 * presenter doing the loading. On every resume it asks the presenter for data with the current
 * date and sort method. Its view callbacks then refresh the state: onDateUpdated and
 * onSortMethodUpdated update the stored values and buttons, and onTicketsUpdated colours each item
 * and rebuilds both charts and the list. Only one chart is visible at a time, and clicking it
 * animates a switch to the other. Tapping a row selects it, highlights its pie slice and shows its
 * share in the pie's centre.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.bravenix.pmkino3.models.AttendanceStats;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.RxUtils;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.views.stats.StatisticsFragment;
import com.bravenix.ui.Rv;
import com.bravenix.ui.model.RvBaseHolder;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;

public class TicketStatsFragment
        extends StatisticsFragment<TicketStatsMvp.View, TicketStatsMvp.Presenter>
        implements TicketStatsMvp.View
{
    @BindView(R.id.button_stats_date)
    Button buttonDate;
    @BindView(R.id.button_stats_sort)
    Button buttonSort;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.rv_stats)
    Rv rvStats;
    @BindView(R.id.chart_stats)
    PieChart pieChart;
    @BindView(R.id.chart_movies)
    BarChart barChart;

    @BindColor(R.color.white)
    int pieChartValueTextColor;
    @BindColor(R.color.text)
    int barChartValueTextColor;

    float chartValueTextSizeDp, chartHighlightShiftDp;

    TicketStatsAdapter rvAdapter;
    /**
     * The visible chart, which is the one animated when new data arrives.
     */
    Chart currentChart;

    /**
     * Set while a chart switch animates, so further chart clicks are ignored until it ends.
     */
    boolean chartAnimationRunning = false;
    LocalDate date = Time.localDateNow();
    /**
     * Kept across view re-creation, so onViewCreated shows the chart last switched to; the pie
     * chart is the default.
     */
    int currentChartId = R.id.chart_stats;
    /**
     * 0 is popularity; onSortMethodUpdated lists the other values.
     */
    int sortMethod = 0;

    /**
     * Starts as an empty disposable, so onStop can dispose it before any switch has run.
     */
    private Disposable chartAnimOperation = Disposables.empty();
    private DateTimeFormatter dateFormatter;

    @Override
    public TicketStatsMvp.Presenter createPresenter()
    {
        return new TicketStatsPresenter();
    }

    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_stats_tickets;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Resources res = getResources();

        dateFormatter = DateTimeFormatter.ofPattern(
                res.getString(R.string.global_format_date_named_month));
        chartValueTextSizeDp = KinoUtil.getDimensionDp(res, R.dimen.textsize_medium);
        chartHighlightShiftDp = KinoUtil.getDimensionDp(res, R.dimen.chart_highlight_shift);

        // Must follow the dateFormatter assignment above, because it formats the date into the
        // date button.
        onDateUpdated(date);

        ChartHelper.initPieChart(pieChart, pieChartValueTextColor);
        ChartHelper.initBarChart(barChart, barChartValueTextColor);

        currentChart = view.findViewById(currentChartId);
        Timber.w("onViewCreated(): current chart: %s", currentChart);

        // Exactly one of the two charts is shown, the one matching currentChartId.
        Views.setVisibleOrGoneIf(pieChart, pieChart == currentChart);
        Views.setVisibleOrGoneIf(barChart, barChart == currentChart);

        rvStats.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvAdapter = new TicketStatsAdapter(DateTimeFormatter.ofPattern(res.getString(R.string.global_format_time_only)));
        rvStats.setAdapter(rvAdapter);
        rvAdapter.setOnItemClickListener(this::onListItemClicked);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Data is requested again on each resume, not only on first creation, with whatever date
        // and sort method were last applied.
        getPresenter().getStatistics(date, sortMethod);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancels a running chart switch. The flag is cleared here because a disposed chain never
        // reaches its completion callback, which would otherwise leave chart clicks blocked.
        chartAnimOperation.dispose();
        chartAnimationRunning = false;
    }

    void onListItemClicked(RvBaseHolder<AdapterItem> viewHolder, AdapterItem item)
    {
        // Read before setSelectedItem below changes it, to tell whether the clicked row was
        // already selected.
        AdapterItem oldItem = rvAdapter.getSelectedItem();

        // Rows with no tickets have no slice, so clicking one clears any highlight instead.
        if (item.data.totalCount() > 0)
        {
            boolean isCurrent = oldItem != null && oldItem.index == item.index;
            // Re-clicking the selected row passes data set index -1, which makes the chart clear
            // its highlight; this mirrors the adapter toggling the selection off.
            pieChart.highlightValue(sliceIndex(item), (isCurrent ? -1 : 0), true);
        }
        else
            pieChart.highlightValue(null);

        rvAdapter.setSelectedItem(item);
        // Runs after the selection change because the centre text depends on the newly selected
        // item.
        updatePieCenterText();
    }

    // Rows without tickets have no slice, so a slice's index can be below its row's index
    private int sliceIndex(AdapterItem item)
    {
        // Matches by identity, since each slice entry carries its AdapterItem as data; -1 means
        // the item has no slice.
        for (int i = 0; i < pieChart.getData().getDataSet().getEntryCount(); i++)
            if (pieChart.getData().getDataSet().getEntryForIndex(i).getData() == item)
                return i;
        return -1;
    }

    @OnClick(R.id.button_stats_sort)
    void onSortClicked()
    {
        // The chosen method goes only to the presenter; sortMethod and the button text change only
        // when onSortMethodUpdated is called.
        Dialogs.statisticsSortMethods(getContext(), sortMethod,
                method -> getPresenter().getStatistics(date, method))
                .show();
    }

    @OnClick(R.id.button_stats_date)
    void onDateClicked()
    {
        // As with sorting, the picked date only goes to the presenter; date and the button change
        // only through onDateUpdated.
        showDateDialog(date, d -> getPresenter().getStatistics(d, sortMethod));
    }

    @OnClick({R.id.chart_stats, R.id.chart_movies})
    void onChartsClicked(View newChartBtn)
    {
        if (chartAnimationRunning)
            return;

        // clicking one chart switches to the other one
        Chart newChart = null;
        // The mapping is crossed: the bar chart's id leads to the pie, and the pie's id leads to
        // the bar chart. Any other id leaves newChart null, and the method returns without
        // animating.
        switch (newChartBtn.getId())
        {
            case R.id.chart_movies:
                newChart = pieChart;
                break;
            case R.id.chart_stats:
                newChart = barChart;
                break;
        }

        if (newChart != null)
        {
            currentChart = newChart;
            // The id is stored so that onViewCreated restores this chart if the view is rebuilt.
            currentChartId = newChart.getId();
        }
        else
            return;

        chartAnimationRunning = true;
        // Collapses the clicked chart, then expands the other. The flag is reset when both
        // animations complete, or in onStop, which cancels them.
        chartAnimOperation = GraphAnimations
                .collapseView(newChartBtn)
                .andThen(GraphAnimations.expandView(newChart))
                .subscribe(() -> chartAnimationRunning = false, RxUtils.doNothing());
    }

    @Override
    public void showLoading()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDateUpdated(LocalDate date)
    {
        this.date = date;
        this.buttonDate.setText(dateFormatter.format(date));
    }

    @Override
    public void onSortMethodUpdated(int sortMethod)
    {
        this.sortMethod = sortMethod;

        String buttonText = null;
        switch (sortMethod)
        {
            case 0:
                buttonText = getString(R.string.button_sort_stats_popularity);
                break;
            case 1:
                buttonText = getString(R.string.button_sort_stats_time);
                break;
            case 2:
                buttonText = getString(R.string.button_sort_stats_alphabetically);
                break;
            case 3:
                buttonText = getString(R.string.button_sort_stats_theatre);
                break;
            default:
                buttonText = "-";
        }

        buttonSort.setText(buttonText);
    }

    @Override
    public void onTicketsUpdated(List<AttendanceStats.Item> items)
    {
        List<AdapterItem> adapterItems = new ArrayList<>(items.size());
        // A random starting hue makes the palette differ on each update, while the golden-ratio
        // steps keep neighbouring colours apart.
        float fraction = (float) Math.random();
        final float s = 0.55f, v = .8f;
        float[] hsv = {0, s, v};
        for (int i = 0; i < items.size(); i++)
        {
            AttendanceStats.Item statItem = items.get(i);

            // golden ratio steps spread the hues evenly
            fraction = (float) (fraction + 0.618033988749895) % 1;
            // Example: a start of 0.2 steps to 0.818, a hue of about 294°, and the next item to
            // 0.436, about 157°; saturation 0.55 and value 0.8 are the same for every item.
            hsv[0] = 360 * fraction;
            int color = Color.HSVToColor(hsv);

            // The position i becomes the item's index, which the adapter compares with
            // selectedIndex.
            AdapterItem adapterItem = new AdapterItem(i, statItem, color);
            adapterItems.add(adapterItem);
        }

        // With no items both charts are cleared so they show their no-data text, and the total is
        // 0.
        if (!adapterItems.isEmpty())
        {
            updatePieChartData(adapterItems);
            updateBarChartData(adapterItems);
            rvAdapter.setTotal(getPieChartValueSum());
        }
        else
        {
            pieChart.clear();
            barChart.clear();
            rvAdapter.setTotal(0);
        }

        // Passing null always leaves no row selected. The highlight is then removed without
        // calling the chart's listener.
        rvAdapter.setSelectedItem(null);
        pieChart.highlightValue(null, false);
        rvAdapter.setItems(adapterItems);
        // Comes after the pie data is set or cleared, since it reads the pie's value sum.
        updatePieCenterText();
        // Only the visible chart animates, for 300 ms along x and 500 ms along y.
        currentChart.animateXY(300, 500, Easing.EasingOption.EaseOutSine, Easing.EasingOption.EaseOutSine);
    }

    @Override
    public void onTicketsError(Throwable e)
    {
        LibraryUtil.shortToast(this, e.getMessage());
    }

    void updatePieChartData(List<AdapterItem> adapterItems)
    {
        // Only items with tickets become slices, and each entry keeps its AdapterItem so colours
        // and sliceIndex can map slices back to rows.
        List<PieEntry> pieEntries = Stream.of(adapterItems)
                .filter(item -> item.data.totalCount() > 0)
                .map(item -> new PieEntry(item.data.totalCount(), "", item))
                .collect(Collectors.toList());
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSelectionShift(chartHighlightShiftDp);
        dataSet.setValueTextColor(pieChartValueTextColor);
        dataSet.setValueFormatter(chartValueFormatter);
        dataSet.setValueTextSize(chartValueTextSizeDp);
        // Colours follow the slice order, so every slice keeps its row's colour even when
        // ticket-less rows are skipped.
        dataSet.setColors(Stream.of(pieEntries)
                                  .mapToInt(e -> ((AdapterItem) e.getData()).color)
                                  .toArray());
        pieChart.setData(new PieData(dataSet));
    }

    void updateBarChartData(List<AdapterItem> adapterItems)
    {
        // Bars start with the movie index as x and are then moved to consecutive positions, one
        // per distinct movie. With movie indices 4, 4 and 9, the three entries end on the two
        // positions 0 and 1, and both entries of movie 4 share one.
        List<BarEntry> barEntries = Stream.of(adapterItems)
                .filter(item -> item.data.totalCount() > 0)
                .map(item -> new BarEntry(item.data.getMovieIndex(), item.data.totalCount(), item))
                .collect(Collectors.toList());
        Stream.of(barEntries)
                .groupBy(e -> ((AdapterItem) e.getData()).data.getMovieIndex())
                .forEachIndexed((index, it) -> {
                    for (BarEntry entry : it.getValue())
                        entry.setX(index);
                });

        BarDataSet dataSet = new BarDataSet(barEntries, "");
        dataSet.setValueTextColor(barChartValueTextColor);
        dataSet.setValueFormatter(chartValueFormatter);
        dataSet.setValueTextSize(chartValueTextSizeDp);
        dataSet.setColors(Stream.of(barEntries)
                                  .mapToInt(e -> ((AdapterItem) e.getData()).color)
                                  .toArray());
        barChart.setData(new BarData(dataSet));
    }

    void updatePieCenterText()
    {
        float total = getPieChartValueSum();
        String fmt = null;
        AdapterItem item;
        if (total > 0 && (item = rvAdapter.getSelectedItem()) != null)
        {
            // Example: 10 tickets out of a total of 40 give 25 percent.
            float percentage = item.data.totalCount() * 100f / total;
            fmt = getString(R.string.global_format_percentage, percentage);
        }
        else if (total > 0)
            fmt = String.valueOf((int) total);

        // With a total of 0 the text stays null, so the centre shows nothing; with no selection it
        // shows the whole-number total.
        pieChart.setCenterText(fmt);
    }

    private float getPieChartValueSum()
    {
        PieData data = pieChart.getData();
        // Returns 0 when the pie has no data, as after clear().
        return data != null ? data.getYValueSum() : 0;
    }

    /**
     * Labels show whole numbers and hide zero or negative values, e.g. 12.0 becomes 12 and 0
     * becomes empty.
     */
    private final IValueFormatter chartValueFormatter = (value, entry, dataSetIndex, vpHandler)
            -> value > 0 ? String.valueOf((int) value) : "";
}
