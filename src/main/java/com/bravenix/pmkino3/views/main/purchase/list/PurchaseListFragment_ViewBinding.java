/*
 * Binds PurchaseListFragment's four views (the progress bar, swipe layout, list and empty text)
 * from a root view, and sets them to null on unbind so that the fragment keeps no references to
 * old views.
 */
package com.bravenix.pmkino3.views.main.purchase.list;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.battlelancer.seriesguide.widgets.EmptyViewSwipeRefreshLayout;
import com.bravenix.ui.Rv;

import de.drivein.android.R;

public class PurchaseListFragment_ViewBinding implements Unbinder {
  private PurchaseListFragment target;

  @UiThread
  public PurchaseListFragment_ViewBinding(PurchaseListFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the ID is missing or the view has a
    // different type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", EmptyViewSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'recyclerView'", Rv.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tv_empty_list, "field 'tvEmptyList'", TextView.class);
  }

  @Override
  public void unbind() {
    PurchaseListFragment target = this.target;
    // A second unbind throws, because target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.tvEmptyList = null;
  }
}
