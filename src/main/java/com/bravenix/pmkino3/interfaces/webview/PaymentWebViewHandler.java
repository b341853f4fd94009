package com.bravenix.pmkino3.interfaces.webview;

import com.bravenix.pmkino3.models.payment.FailureDetectionResult;

/**
 * A handler for the payment pages that also decides whether a URL ends the payment.
 */
public interface PaymentWebViewHandler<T> extends WebViewHandler<T> {

    FailureDetectionResult isFailure(T locator);

    boolean isSuccess(T locator);
}
