/*
 * Binds the content layout, wires the continue text to onContinueClicked, and fills
 * applyFskFilters and bgInfoColorBase from resources; unbind releases the view bindings.
 */
package com.bravenix.pmkino3.views.main.ticketselect;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.drivein.android.R;

public class OldSeatChoiceFragment_ViewBinding implements Unbinder {
  private OldSeatChoiceFragment target;

  private View tvContinue;

  public OldSeatChoiceFragment_ViewBinding(final OldSeatChoiceFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the message names the field.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'layoutContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onContinueClicked'");
    tvContinue = view;
    // The debouncing listener drops rapid repeated taps, so continue is not handled twice in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClicked();
      }
    });

    Context context = source.getContext();
    Resources resources = context.getResources();
    // Both resource values are read once, at bind time, from the source view's context.
    target.applyFskFilters = resources.getBoolean(R.bool.apply_fsk_filters);
    target.bgInfoColorBase = ContextCompat.getColor(context, R.color.bg_seatchoice_types_base);
  }

  @Override
  public void unbind() {
    OldSeatChoiceFragment target = this.target;
    // Unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view field and the click listener are cleared; the resource values stay on the
    // fragment.
    target.layoutContent = null;

    tvContinue.setOnClickListener(null);
    tvContinue = null;
  }
}
