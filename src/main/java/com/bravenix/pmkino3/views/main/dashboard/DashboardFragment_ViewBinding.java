/*
 * Links DashboardFragment's scrollView and viewPager fields to the views with matching ids in the
 * source view, and clears them again on unbind. findRequiredViewAsType throws if a view is missing
 * or has the wrong type. unbind works once and throws IllegalStateException when called again.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravenix.slideshow.ClickableViewPager;

import de.drivein.android.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  @UiThread
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.slideshow, "field 'viewPager'", ClickableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second call fail at the check above.
    this.target = null;

    target.scrollView = null;
    target.viewPager = null;
  }
}
