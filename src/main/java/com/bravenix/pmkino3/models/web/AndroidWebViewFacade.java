package com.bravenix.pmkino3.models.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * What page handlers may do with the web screen: while loading, the content is dimmed and a
 * progress bar shown.
 */
public final class AndroidWebViewFacade {

    private final ProgressBar progressBar;
    private final View dimContentView;

    public AndroidWebViewFacade(WebView webView, ProgressBar progressBar, View dimContentView) {
        this.progressBar = progressBar;
        this.dimContentView = dimContentView;
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        dimContentView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        dimContentView.setVisibility(View.GONE);
    }
}
