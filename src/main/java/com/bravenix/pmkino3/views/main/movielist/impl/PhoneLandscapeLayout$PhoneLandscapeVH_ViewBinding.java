/*
 * Binds the movie tile holder's view fields to views in the item view, looking each one up by
 * resource id, and clears them again on unbind. The constructor fills four required views, which
 * fail the binding if absent or of the wrong type, plus an optional icon row and an array of
 * optional icon images. The unbind method nulls every field it set and may run only once per
 * binding.
 */
package com.bravenix.pmkino3.views.main.movielist.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;

import de.drivein.android.R;

public class PhoneLandscapeLayout$PhoneLandscapeVH_ViewBinding implements Unbinder {
  private PhoneLandscapeLayout.PhoneLandscapeVH target;

  @UiThread
  public PhoneLandscapeLayout$PhoneLandscapeVH_ViewBinding(PhoneLandscapeLayout.PhoneLandscapeVH target, View source) {
    this.target = target;

    target.layoutRipple = Utils.findRequiredViewAsType(source, R.id.layout_ripple, "field 'layoutRipple'", MaterialRippleLayout.class);
    target.ivPoster = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'ivPoster'", ImageView.class);
    target.tvComingSoonPlate = Utils.findRequiredViewAsType(source, R.id.tv_comingsoon_plate, "field 'tvComingSoonPlate'", TextView.class);
    target.tvNoPosterTitle = Utils.findRequiredViewAsType(source, R.id.tv_noposter_title, "field 'tvNoPosterTitle'", TextView.class);
    target.layoutIcons = Utils.findOptionalViewAsType(source, R.id.layout_icons, "field 'layoutIcons'", LinearLayout.class);
    // Icon ids missing from this layout are dropped from the array, so its length is the number of
    // icon views found, at most four.
    target.iconViews = Utils.arrayFilteringNull(Utils.findOptionalViewAsType(source, R.id.iv_icon_1, "field 'iconViews'", ImageView.class), Utils.findOptionalViewAsType(source, R.id.iv_icon_2, "field 'iconViews'", ImageView.class), Utils.findOptionalViewAsType(source, R.id.iv_icon_3, "field 'iconViews'", ImageView.class), Utils.findOptionalViewAsType(source, R.id.iv_icon_4, "field 'iconViews'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneLandscapeLayout.PhoneLandscapeVH target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind call hits the check above.
    this.target = null;

    target.layoutRipple = null;
    target.ivPoster = null;
    target.tvComingSoonPlate = null;
    target.tvNoPosterTitle = null;
    target.layoutIcons = null;
    target.iconViews = null;
  }
}
