package com.bravenix.pmkino3.interfaces.webview;

/**
 * A handler for the cinema's reservation cancel page.
 */
public interface CancelWebViewHandler<T> extends WebViewHandler<T> {
}
