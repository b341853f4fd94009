/*
 * Attaches debounced click listeners to the from and to date buttons, on top of what the parent
 * statistics binding sets up, and forwards those clicks to the extensive statistics fragment's
 * date handlers. No fragment fields are assigned here. The buttons are kept only so unbind can
 * remove their listeners before calling the parent's unbind.
 */
package com.bravenix.pmkino3.views.stats.extensive;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.views.stats.StatisticsFragment_ViewBinding;

import de.drivein.android.R;

public final class ExtensiveStatsFragment_ViewBinding extends StatisticsFragment_ViewBinding {
  private ExtensiveStatsFragment target;

  private View view7f0a00d9;

  private View view7f0a00db;

  public ExtensiveStatsFragment_ViewBinding(final ExtensiveStatsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_stats_from, "method 'onFromDateClicked$app_driveinRelease'");
    view7f0a00d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromDateClicked$app_driveinRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stats_to, "method 'onToDateClicked$app_driveinRelease'");
    view7f0a00db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToDateClicked$app_driveinRelease();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Listeners are removed so the buttons no longer hold the fragment through the anonymous
    // classes.
    view7f0a00d9.setOnClickListener(null);
    view7f0a00d9 = null;
    view7f0a00db.setOnClickListener(null);
    view7f0a00db = null;

    super.unbind();
  }
}
