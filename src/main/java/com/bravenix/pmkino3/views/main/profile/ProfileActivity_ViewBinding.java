/*
 * Binds the header menu button of ProfileActivity to onBackClicked through a debouncing click
 * listener, and undoes that binding in unbind.
 */
package com.bravenix.pmkino3.views.main.profile;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.views.base.BaseActivity_ViewBinding;

import de.drivein.android.R;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProfileActivity target;

  private View view7f0a00c7;

  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // The lookup is required, so the layout must contain button_header_menu.
    view = Utils.findRequiredView(source, R.id.button_header_menu, "method 'onBackClicked'");
    view7f0a00c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws. Otherwise the listener and both references are cleared before the
    // base class unbinds its own views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a00c7.setOnClickListener(null);
    view7f0a00c7 = null;

    super.unbind();
  }
}
