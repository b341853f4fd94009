/*
 * Binds MainActivity's header button, drawer layout and navigation view by resource id on top of
 * the base activity bindings. It wires layout_header_button to onHeaderButtonClicked through a
 * debouncing click listener. unbind clears those fields and the listener, then calls the base
 * unbind; a second call throws because the target is already null.
 */
package com.bravenix.pmkino3.views.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.bravenix.pmkino3.ui.KinoDrawerLayout;
import com.bravenix.pmkino3.views.base.BaseActivity_ViewBinding;

import de.drivein.android.R;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the click listener, since the activity has no field for this
   * view.
   */
  private View layoutHeaderButton;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    super(target, source);

    this.target = target;

    target.headerButton = Utils.findRequiredView(source, R.id.button_header_menu, "field 'headerButton'");
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", KinoDrawerLayout.class);
    target.navigationDrawer = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'navigationDrawer'", NavigationView.class);
    View view = Utils.findRequiredView(source, R.id.layout_header_button, "method 'onHeaderButtonClicked'");
    layoutHeaderButton = view;
    // ButterKnife's DebouncingOnClickListener ignores rapid repeated clicks, so a double tap does
    // not toggle the drawer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHeaderButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerButton = null;
    target.drawerLayout = null;
    target.navigationDrawer = null;

    layoutHeaderButton.setOnClickListener(null);
    layoutHeaderButton = null;

    // The base bindings are cleared last, after this class's own fields and listener.
    super.unbind();
  }
}
