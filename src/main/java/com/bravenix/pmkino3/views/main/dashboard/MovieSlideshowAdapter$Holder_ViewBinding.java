/*
 * Links a slideshow Holder's image, title and teaser fields to the views with matching ids in an
 * item view, and unbind sets them back to null. Each lookup throws if its view is missing or has
 * the wrong type. A second unbind throws IllegalStateException, because target is cleared on the
 * first call.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class MovieSlideshowAdapter$Holder_ViewBinding implements Unbinder {
  private MovieSlideshowAdapter.Holder target;

  @UiThread
  public MovieSlideshowAdapter$Holder_ViewBinding(MovieSlideshowAdapter.Holder target, View source) {
    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTeaser = Utils.findRequiredViewAsType(source, R.id.tv_teaser, "field 'tvTeaser'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieSlideshowAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, bind on the holder would fail on the null fields.
    target.ivImage = null;
    target.tvTitle = null;
    target.tvTeaser = null;
  }
}
