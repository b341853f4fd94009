/*
 * Binds the web view, dim overlay and progress bar of a WebFragmentDelegate by resource id, and
 * nulls those fields again on unbind. Each lookup fails with the quoted field description if the
 * view is absent from the source. The binding keeps the target only until the first unbind.
 */
package com.bravenix.pmkino3.views.base;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public class WebFragmentDelegate_ViewBinding implements Unbinder {
  private WebFragmentDelegate target;

  public WebFragmentDelegate_ViewBinding(WebFragmentDelegate target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.dimContentView = Utils.findRequiredView(source, R.id.dim_content, "field 'dimContentView'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebFragmentDelegate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any later unbind call hits the check above
    // and throws.
    this.target = null;

    target.webView = null;
    target.dimContentView = null;
    target.progressBar = null;
  }
}
