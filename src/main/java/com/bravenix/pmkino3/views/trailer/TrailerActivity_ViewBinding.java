/*
 * Binds three optional views of the trailer screen from the inflated layout into TrailerActivity
 * fields, after the base binding has bound its own views, and clears them again on unbind. A view
 * that is absent from the layout leaves its field null instead of failing, so code using these
 * fields has to allow for null.
 */
package com.bravenix.pmkino3.views.trailer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.bravenix.pmkino3.views.base.BaseActivity_ViewBinding;

import de.drivein.android.R;

public final class TrailerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TrailerActivity target;

  public TrailerActivity_ViewBinding(TrailerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.videoContainerView = Utils.findOptionalViewAsType(source, R.id.layout_videosurface_container, "field 'videoContainerView'", ViewGroup.class);
    target.rootView = Utils.findOptionalViewAsType(source, R.id.layout_trailer_activity, "field 'rootView'", ViewGroup.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TrailerActivity target = this.target;
    // Unbinding twice throws, because the target reference is what marks the binding as still
    // live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainerView = null;
    target.rootView = null;
    target.progressBar = null;

    super.unbind();
  }
}
