/*
 * Connects SalesStatsFragment's annotated fields and click handlers to views in the inflated
 * layout, after the parent statistics binding has done its part. Each field is looked up by id and
 * checked against its expected type. The from and to buttons are both stored on the fragment and
 * given debounced listeners that call its date handlers. unbind nulls every field set here,
 * detaches both listeners and then runs the parent's unbind; it can run only once per binding.
 */
package com.bravenix.pmkino3.views.stats.sales;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.views.stats.StatisticsFragment_ViewBinding;

import de.drivein.android.R;

public class SalesStatsFragment_ViewBinding extends StatisticsFragment_ViewBinding {
  private SalesStatsFragment target;

  /**
   * Kept so unbind can remove the listener from the start-date button.
   */
  private View view7f0a00d9;

  /**
   * Kept for the same reason for the end-date button.
   */
  private View view7f0a00db;

  public SalesStatsFragment_ViewBinding(final SalesStatsFragment target, View source) {
    // The parent constructor runs before any field of this fragment is set.
    super(target, source);

    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvDivider = Utils.findRequiredViewAsType(source, R.id.tv_divider, "field 'tvDivider'", TextView.class);
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is a Button, and the description names both uses, so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.button_stats_from, "field 'buttonFrom' and method 'onFromDateClicked'");
    target.buttonFrom = Utils.castView(view, R.id.button_stats_from, "field 'buttonFrom'", Button.class);
    view7f0a00d9 = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not start
    // two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stats_to, "field 'buttonTo' and method 'onToDateClicked'");
    target.buttonTo = Utils.castView(view, R.id.button_stats_to, "field 'buttonTo'", Button.class);
    view7f0a00db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToDateClicked();
      }
    });
    // Lookups throw with the given description when an id is missing from the layout, so every
    // view here must exist in it.
    target.tvCountsTickets = Utils.findRequiredViewAsType(source, R.id.tv_stats_counts_tickets, "field 'tvCountsTickets'", TextView.class);
    target.tvCountsTicketsDetailed = Utils.findRequiredViewAsType(source, R.id.tv_stats_counts_tickets_detailed, "field 'tvCountsTicketsDetailed'", TextView.class);
    target.tvAmountsConcession = Utils.findRequiredViewAsType(source, R.id.tv_stats_amounts_concession, "field 'tvAmountsConcession'", TextView.class);
    target.tvAmountsTickets = Utils.findRequiredViewAsType(source, R.id.tv_stats_amounts_tickets, "field 'tvAmountsTickets'", TextView.class);
    target.tvAmountsOldBookings = Utils.findRequiredViewAsType(source, R.id.tv_stats_amounts_oldbookings, "field 'tvAmountsOldBookings'", TextView.class);
    target.tvAmountsNewBookings = Utils.findRequiredViewAsType(source, R.id.tv_stats_amounts_newbookings, "field 'tvAmountsNewBookings'", TextView.class);
    target.tvCountsNewBookings = Utils.findRequiredViewAsType(source, R.id.tv_stats_counts_newbookings, "field 'tvCountsNewBookings'", TextView.class);
    target.tvPerCapita = Utils.findRequiredViewAsType(source, R.id.tv_stats_consumption_per_user, "field 'tvPerCapita'", TextView.class);
  }

  @Override
  public void unbind() {
    SalesStatsFragment target = this.target;
    // Copying target into a local lets the fields be cleared after this.target is nulled; a second
    // call throws instead.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvDivider = null;
    target.buttonFrom = null;
    target.buttonTo = null;
    target.tvCountsTickets = null;
    target.tvCountsTicketsDetailed = null;
    target.tvAmountsConcession = null;
    target.tvAmountsTickets = null;
    target.tvAmountsOldBookings = null;
    target.tvAmountsNewBookings = null;
    target.tvCountsNewBookings = null;
    target.tvPerCapita = null;

    // Removing the listeners drops the anonymous classes, which hold the fragment.
    view7f0a00d9.setOnClickListener(null);
    view7f0a00d9 = null;
    view7f0a00db.setOnClickListener(null);
    view7f0a00db = null;

    // The parent's unbind runs last, after this class's own fields and listeners are cleared.
    super.unbind();
  }
}
