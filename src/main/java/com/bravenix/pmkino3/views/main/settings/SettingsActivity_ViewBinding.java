/*
 * Wires SettingsActivity's header menu button to onBackClicked through a debouncing click listener
 * on top of the base bindings, and removes that wiring again in unbind.
 */
package com.bravenix.pmkino3.views.main.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.views.base.BaseActivity_ViewBinding;

import de.drivein.android.R;

public class SettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingsActivity target;

  private View view7f090043;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout has no such button; the message names the method being bound.
    view = Utils.findRequiredView(source, R.id.button_header_menu, "method 'onBackClicked'");
    view7f090043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbind may run only once per binding; a second call throws.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener drops the button's reference to the activity.
    view7f090043.setOnClickListener(null);
    view7f090043 = null;

    super.unbind();
  }
}
