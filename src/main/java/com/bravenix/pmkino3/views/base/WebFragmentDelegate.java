/*
 * Owns the WebView, progress bar and dimming view of a web fragment. onCreate binds them from the
 * inflated root, colors them and builds the facade. The other methods pass settings, clients,
 * URLs, saved state and back presses on to the WebView. onCreate must run before any other call
 * that touches the views, and setWebViewClient must run before onKeyDown.
 */
package com.bravenix.pmkino3.views.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import java.util.Map;

public class WebFragmentDelegate {
    @BindView(R.id.web_view) WebView webView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.dim_content) View dimContentView;
    private final int bgColorRes;
    private Unbinder unbinder;
    private AndroidWebViewFacade facade;
    private BaseWebFragment.PmkinoWebClient webClient;

    public WebFragmentDelegate(@ColorRes int bgColorRes) {
        this.bgColorRes = bgColorRes;
    }

    public AndroidWebViewFacade onCreate(View root) {
        unbinder = ButterKnife.bind(this, root);
        // The WebView and the dimming view both get the configured background color.
        webView.setBackgroundColor(PMUtil.support23getColor(root.getContext(), bgColorRes));
        dimContentView.setBackgroundColor(PMUtil.support23getColor(root.getContext(), bgColorRes));
        return facade = new AndroidWebViewFacade(webView, progressBar, dimContentView);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A client that takes over the back key makes this return false, so the caller handles
            // the press instead of WebView history.
            if (webClient.interceptedBackPress()) return false;
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        // The null check skips saving when no WebView is bound.
        if (webView != null)
            webView.saveState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (webView != null)
            webView.restoreState(savedInstanceState);
    }

    public void onDestroy() {
        // Releases the bound views, so onCreate must run again before they are used.
        unbinder.unbind();
    }

    public void setWebViewClient(BaseWebFragment.PmkinoWebClient webViewClient) {
        this.webClient = webViewClient;
        webView.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(WebChromeClient chromeClient) {
        webView.setWebChromeClient(chromeClient);
    }

    public void loadUrl(String url) {
        // Null headers mean a plain load without extra HTTP headers.
        loadUrl(url, null);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    @LayoutRes
    public int getLayoutResource() {
        return R.layout.fragment_web;
    }
}
