/*
 * Binds FragmentActivity's header menu button to onBackClicked, on top of the base activity's
 * bindings, and undoes this on unbind.
 */
package com.bravenix.pmkino3.views.base;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.drivein.android.R;

public class FragmentActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FragmentActivity target;

  private View headerMenuView;

  @UiThread
  public FragmentActivity_ViewBinding(final FragmentActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout lacks the button, naming the method that needed it.
    view = Utils.findRequiredView(source, R.id.button_header_menu, "method 'onBackClicked'");
    headerMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails fast, because a null target also marks the binding as already cleared.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    headerMenuView.setOnClickListener(null);
    headerMenuView = null;

    super.unbind();
  }
}
