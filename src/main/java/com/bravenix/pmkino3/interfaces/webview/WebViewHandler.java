package com.bravenix.pmkino3.interfaces.webview;

import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;

/**
 * Takes part in the page events of a web view. Each URL is first converted into the handler's own
 * locator type {@code T}; for each event only the first handler that claims the locator runs.
 */
public interface WebViewHandler<T> {

    void setup(AndroidWebViewFacade facade);

    /**
     * True when the handler consumed the back press.
     */
    boolean interceptBackPress();

    T convert(String url);

    boolean willHandlePageStarted(T locator);

    void onHandlePageStarted(AndroidWebViewFacade facade, T locator);

    boolean willHandlePageFinished(T locator);

    void onHandlePageFinished(AndroidWebViewFacade facade, T locator);
}
