/*
 * Base fragment that hosts a WebView through WebFragmentDelegate. The delegate supplies the
 * layout, binds the views and wraps them in an AndroidWebViewFacade. This class plugs in a web
 * client, a console-logging chrome client and settings from subclass hooks. Back presses go first
 * to the delegate, which walks WebView history, and only then to subclass handling. Saved state,
 * view teardown and URL loading are passed on to the delegate.
 */
package com.bravenix.pmkino3.views.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;

import de.drivein.android.R;

import java.util.Map;

import timber.log.Timber;

public abstract class BaseWebFragment extends BaseFragment {

    private final WebFragmentDelegate delegate;
    private AndroidWebViewFacade facade;
    private PmkinoWebClient client;

    /**
     * Web client that is handed the facade. Subclasses override interceptedBackPress to return
     * true when they take over the back key, which makes the delegate skip WebView history.
     */
    public abstract static class PmkinoWebClient extends WebViewClient {
        protected final AndroidWebViewFacade facade;

        public PmkinoWebClient(AndroidWebViewFacade facade) {
            this.facade = facade;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public boolean interceptedBackPress() {
            return false;
        }
    }

    public BaseWebFragment() {
        // getBackgroundColorRes is called from the constructor, before subclass fields are set, so
        // an override must return a value that needs no instance state.
        delegate  = new WebFragmentDelegate(getBackgroundColorRes());
    }

    @Override
    protected int getFragmentLayoutId() {
        return delegate.getLayoutResource();
    }

    @NonNull
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates the layout from getFragmentLayoutId, which is the
        // delegate's. The delegate must bind it before clients or settings are touched.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        facade = delegate.onCreate(root);
        client = onCreateWebViewClient(facade);
        // The client is set through the delegate so that the delegate can ask it about back
        // presses later.
        delegate.setWebViewClient(client);
        delegate.setWebChromeClient(new PmkinoChromeClient());

        onSetupWebViewSettings(delegate.getSettings());
        return root;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // True when the delegate used the back press to go back in WebView history. Otherwise the
        // subclass hook decides, and by default that hook uses the superclass handling.
        if (delegate.onKeyDown(keyCode, event))
            return true;
        else
            return onKeyDown(keyCode, event, facade);
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event, AndroidWebViewFacade facade) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        delegate.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroyedView() {
        super.onDestroyedView();
        delegate.onDestroy();
    }

    protected final <C extends PmkinoWebClient> C getClient() {
        // Unchecked cast: the caller chooses C, and if it doesn't match what onCreateWebViewClient
        // returned, the call site fails with ClassCastException.
        return (C) client;
    }

    protected final void loadUrl(String url, Map<String, String> headers) {
        // Null or empty URLs are silently ignored.
        if (!TextUtils.isEmpty(url))
            delegate.loadUrl(url, headers);
    }

    protected final void loadUrl(String url) {
        if (!TextUtils.isEmpty(url))
            delegate.loadUrl(url);
    }

    protected PmkinoWebClient onCreateWebViewClient(AndroidWebViewFacade facade) {
        // The default client shows the facade's loading state while a page loads.
        return new DefaultPmkinoWebClient(facade);
    }

    public static class DefaultPmkinoWebClient extends PmkinoWebClient {

        public DefaultPmkinoWebClient(AndroidWebViewFacade facade) {
            super(facade);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            facade.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            facade.hideLoading();
        }
    }

    @ColorRes
    protected int getBackgroundColorRes() {
        return R.color.bg_webview;
    }

    protected void onSetupWebViewSettings(WebSettings settings) {}

    private static final class PmkinoChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Timber.tag("javascript-console").d("%s: %s (%s:%d)",
                    consoleMessage.messageLevel(), consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
            // Returning true tells the WebView the message was handled here.
            return true;
        }
    }
}
