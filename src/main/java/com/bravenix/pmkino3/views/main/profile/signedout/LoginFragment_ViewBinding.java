/*
 * Binds LoginFragment's three fixed views (the content layout, the view stub and the progress bar)
 * from a root view, and clears them again on unbind; the form fields that are inflated later are
 * not touched here.
 */
package com.bravenix.pmkino3.views.main.profile.signedout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.layoutContent = Utils.findRequiredView(source, R.id.content_layout, "field 'layoutContent'");
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'viewStub'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContent = null;
    target.viewStub = null;
    target.progressBar = null;
  }
}
