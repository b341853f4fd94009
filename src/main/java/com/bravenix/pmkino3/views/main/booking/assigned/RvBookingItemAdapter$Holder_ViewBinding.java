/*
 * Connects a RvBookingItemAdapter.Holder to its row layout. The constructor finds three text views
 * and two image buttons inside source and stores them in the holder's fields. It also forwards
 * clicks on the two buttons to onMoreClicked and onLessClicked. unbind undoes all of this and can
 * run only once, because it clears target first.
 */
package com.bravenix.pmkino3.views.main.booking.assigned;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class RvBookingItemAdapter$Holder_ViewBinding implements Unbinder {
  private RvBookingItemAdapter.Holder target;

  /**
   * Kept so unbind can remove the more button's click listener.
   */
  private View view7f0a00d0;

  /**
   * Kept for the same reason, for the less button.
   */
  private View view7f0a00cf;

  @UiThread
  public RvBookingItemAdapter$Holder_ViewBinding(final RvBookingItemAdapter.Holder target,
      View source) {
    this.target = target;

    View view;
    target.tvSeatTypeName = Utils.findRequiredViewAsType(source, R.id.tv_picker_name, "field 'tvSeatTypeName'", TextView.class);
    target.tvCounter = Utils.findRequiredViewAsType(source, R.id.tv_picker_counter, "field 'tvCounter'", TextView.class);
    target.tvPriceGroups = Utils.findRequiredViewAsType(source, R.id.tv_assigned_pricegroups, "field 'tvPriceGroups'", TextView.class);
    // Throws if the id is not found in source; the text names both the field and the method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.button_picker_more, "field 'buttonMore' and method 'onMoreClicked'");
    target.buttonMore = Utils.castView(view, R.id.button_picker_more, "field 'buttonMore'", ImageButton.class);
    view7f0a00d0 = view;
    // A debouncing listener merges rapid repeated taps instead of passing each one on to the
    // holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_picker_less, "field 'buttonLess' and method 'onLessClicked'");
    target.buttonLess = Utils.castView(view, R.id.button_picker_less, "field 'buttonLess'", ImageButton.class);
    view7f0a00cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLessClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RvBookingItemAdapter.Holder target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSeatTypeName = null;
    target.tvCounter = null;
    target.tvPriceGroups = null;
    target.buttonMore = null;
    target.buttonLess = null;

    // Removing the listeners drops the anonymous listener objects, which capture the holder.
    view7f0a00d0.setOnClickListener(null);
    view7f0a00d0 = null;
    view7f0a00cf.setOnClickListener(null);
    view7f0a00cf = null;
  }
}
