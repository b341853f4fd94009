/*
 * Fills a PerformanceView.TokenViewHolder's text view and four icon views with views looked up by
 * id under the given source view, and clears those fields again in unbind(). The constructor sets
 * every field. unbind() drops its own target reference, so it may run only once, and a second call
 * throws.
 */
package com.bravenix.pmkino3.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class PerformanceView$TokenViewHolder_ViewBinding implements Unbinder {
  private PerformanceView.TokenViewHolder target;

  public PerformanceView$TokenViewHolder_ViewBinding(PerformanceView.TokenViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires a view with that id and type under source. The quoted field name only
    // labels the failure message.
    target.text = Utils.findRequiredViewAsType(source, R.id.tv_performance_token, "field 'text'", TextView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.iv_icon_1, "field 'icon1'", ImageView.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.iv_icon_2, "field 'icon2'", ImageView.class);
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.iv_icon_3, "field 'icon3'", ImageView.class);
    target.icon4 = Utils.findRequiredViewAsType(source, R.id.iv_icon_4, "field 'icon4'", ImageView.class);
  }

  @Override
  public void unbind() {
    PerformanceView.TokenViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.icon1 = null;
    target.icon2 = null;
    target.icon3 = null;
    target.icon4 = null;
  }
}
