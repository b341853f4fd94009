/*
 * Wires the statistics activity's views and its header menu button after the base activity binding
 * has run, and undoes that wiring on unbind. The constructor calls the parent binding first. It
 * then looks up the wheel label, bottom navigation and view pager by id, and attaches a debounced
 * listener that forwards header menu clicks to the activity's back handler. unbind clears the
 * fields and the listener before handing off to the parent.
 */
package com.bravenix.pmkino3.views.stats;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bravenix.pmkino3.views.base.BaseActivity_ViewBinding;

import de.drivein.android.R;

public final class StatisticsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StatisticsActivity target;

  /**
   * Kept only so unbind can remove the click listener from the header menu button.
   */
  private View view7f0a00c7;

  public StatisticsActivity_ViewBinding(final StatisticsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvWheel = Utils.findRequiredViewAsType(source, R.id.tv_wheel, "field 'tvWheel'", TextView.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.bnav_statistics, "field 'navigationView'", BottomNavigationView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.button_header_menu, "method 'onBackClicked$app_driveinRelease'");
    view7f0a00c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked$app_driveinRelease();
      }
    });
  }

  @Override
  public void unbind() {
    StatisticsActivity target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWheel = null;
    target.navigationView = null;
    target.viewPager = null;

    view7f0a00c7.setOnClickListener(null);
    view7f0a00c7 = null;

    super.unbind();
  }
}
