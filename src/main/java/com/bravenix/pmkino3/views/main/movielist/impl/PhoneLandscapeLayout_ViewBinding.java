/*
 * Looks up the movie list layout's six views by resource id when the binding is created, and nulls
 * them on unbind. Every lookup is required, so a missing id or a view of the wrong type fails the
 * binding. The unbind method clears target first, so a second call throws.
 */
package com.bravenix.pmkino3.views.main.movielist.impl;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import antistatic.spinnerwheel.WheelHorizontalView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.battlelancer.seriesguide.widgets.EmptyViewSwipeRefreshLayout;
import com.bravenix.ui.Rv;

import de.drivein.android.R;

public class PhoneLandscapeLayout_ViewBinding implements Unbinder {
  private PhoneLandscapeLayout target;

  @UiThread
  public PhoneLandscapeLayout_ViewBinding(PhoneLandscapeLayout target, View source) {
    this.target = target;

    target.rvMovies = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvMovies'", Rv.class);
    target.wheelView = Utils.findRequiredViewAsType(source, R.id.wheel_movies, "field 'wheelView'", WheelHorizontalView.class);
    // The only field looked up without a type, since emptyView is declared as a plain View.
    target.emptyView = Utils.findRequiredView(source, R.id.layout_empty_list, "field 'emptyView'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", EmptyViewSwipeRefreshLayout.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.tv_empty_list, "field 'tvEmptyList'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneLandscapeLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so a repeated unbind fails at the check above.
    this.target = null;

    target.rvMovies = null;
    target.wheelView = null;
    target.emptyView = null;
    target.swipeRefreshLayout = null;
    target.tvEmptyList = null;
    target.progressBar = null;
  }
}
