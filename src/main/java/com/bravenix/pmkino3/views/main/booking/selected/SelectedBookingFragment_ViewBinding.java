/*
 * Wires a SelectedBookingFragment to its layout. The constructor looks up each required view by id
 * and stores it in the fragment's fields. It attaches debouncing click listeners that forward taps
 * on proceed and on the two mode buttons to the fragment's handlers, and it reads two resource
 * values. unbind() may run only once after construction; it nulls the fragment's view fields and
 * detaches the listeners from the views it kept.
 */
package com.bravenix.pmkino3.views.main.booking.selected;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.ui.TheatreView;

import de.drivein.android.R;

/**
 * Binds the seat map screen's views, its three click handlers and two resource values; unbind()
 * does not reset the resource values.
 */
public class SelectedBookingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind(), and that null is how a second unbind() is detected.
   */
  private SelectedBookingFragment target;

  /**
   * The three clickable views are kept only so that unbind() can remove their listeners.
   */
  private View viewTheatreModeGroup;

  private View viewTheatreModeSingle;

  private View viewProceed;

  @UiThread
  public SelectedBookingFragment_ViewBinding(final SelectedBookingFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails if the id is missing from the layout; the quoted text names the
    // field or method in that failure message.
    target.layoutChoice = Utils.findRequiredView(source, R.id.layout_choice, "field 'layoutChoice'");
    target.layoutChoiceButtons = Utils.findRequiredViewAsType(source, R.id.layout_choice_buttons, "field 'layoutChoiceButtons'", LinearLayout.class);
    target.tvChoice = Utils.findRequiredViewAsType(source, R.id.tv_choice, "field 'tvChoice'", TextView.class);
    // tv_proceed is both a field and a click target, so it is looked up once as a plain View and
    // then cast.
    view = Utils.findRequiredView(source, R.id.tv_proceed, "field 'tvProceed' and method 'onProceedClicked'");
    target.tvProceed = Utils.castView(view, R.id.tv_proceed, "field 'tvProceed'", TextView.class);
    viewProceed = view;
    // A debouncing listener ignores repeated clicks in quick succession, so a double tap does not
    // call onProceedClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedClicked();
      }
    });
    target.theatreView = Utils.findRequiredViewAsType(source, R.id.theatre_view, "field 'theatreView'", TheatreView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.rgModes = Utils.findRequiredViewAsType(source, R.id.rg_modes, "field 'rgModes'", RadioGroup.class);
    // The group mode button has no field on the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.rb_theatre_mode_group, "method 'onGroupModeClicked'");
    viewTheatreModeGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupModeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_theatre_mode_single, "method 'onSingleModeClicked'");
    viewTheatreModeSingle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSingleModeClicked();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Both values are read through the source view's context, so they follow that context's
    // configuration.
    target.applyFskFilters = res.getBoolean(R.bool.apply_fsk_filters);
    target.buttonPadding = res.getDimensionPixelSize(R.dimen.button_padding);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectedBookingFragment target = this.target;
    // A second unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutChoice = null;
    target.layoutChoiceButtons = null;
    target.tvChoice = null;
    target.tvProceed = null;
    target.theatreView = null;
    target.progressBar = null;
    target.rgModes = null;

    // Removing the listeners drops their references to the fragment, so the fragment can be
    // collected even if these views live on.
    viewProceed.setOnClickListener(null);
    viewProceed = null;
    viewTheatreModeGroup.setOnClickListener(null);
    viewTheatreModeGroup = null;
    viewTheatreModeSingle.setOnClickListener(null);
    viewTheatreModeSingle = null;
  }
}
