package com.bravenix.pmkino3.views.payment.webview;

import com.bravenix.pmkino3.interfaces.webview.PaymentWebViewHandler;
import com.bravenix.pmkino3.models.payment.FailureDetectionResult;
import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;

/**
 * The last payment handler: it claims every page, so the loading indicator shows while a page
 * loads, and leaves the payment outcome to the handlers before it.
 */
public class DefaultWebViewPaymentHandler implements PaymentWebViewHandler<String> {

    @Override
    public void setup(AndroidWebViewFacade facade) {
    }

    @Override
    public boolean interceptBackPress() {
        return false;
    }

    @Override
    public String convert(String url) {
        return url;
    }

    @Override
    public boolean willHandlePageStarted(String url) {
        return true;
    }

    @Override
    public void onHandlePageStarted(AndroidWebViewFacade facade, String url) {
    }

    @Override
    public boolean willHandlePageFinished(String url) {
        return true;
    }

    @Override
    public void onHandlePageFinished(AndroidWebViewFacade facade, String url) {
    }

    @Override
    public FailureDetectionResult isFailure(String url) {
        return FailureDetectionResult.noFailure();
    }

    @Override
    public boolean isSuccess(String url) {
        return false;
    }
}
