/*
 * Supplies the payment and cancel web view handlers. Both detect the end of a flow by testing the
 * URL's address for the result-page markers through isResultPage. The payment handler only answers
 * isFailure and isSuccess and claims no page events. The cancel handler claims every page event
 * and runs its success or failure callback when a result page finishes loading. Each list holds
 * exactly one handler.
 */
package com.bravenix.pmkino3.controllers.webview;

import android.content.Context;

import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.interfaces.webview.CancelWebViewHandler;
import com.bravenix.pmkino3.interfaces.webview.PaymentWebViewHandler;
import com.bravenix.pmkino3.models.payment.FailureDetectionResult;
import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;
import com.bravenix.pmkino3.views.payment.webview.DefaultWebViewPaymentHandler;

import de.drivein.android.R;

import java.util.Collections;
import java.util.List;

/**
 * The web view handlers of this build. The cinema's payment and cancel pages end on a URL whose
 * address (before the query) contains "/success" or "/failure".
 */
public final class WebViewHandlers {

    static final String SUCCESS = "/success";
    static final String FAILURE = "/failure";

    private WebViewHandlers() {
    }

    /**
     * The failure message is resolved from resources once here and reused for every failure
     * result.
     */
    public static List<PaymentWebViewHandler<?>> listPaymentHandlers(Context context) {
        return Collections.singletonList(new ResultPagePaymentHandler(context.getString(R.string.toast_errorpaymentfailed)));
    }

    public static List<CancelWebViewHandler<?>> listCancelHandlers(Context context, Action0 onSuccess, Action0 onFailure) {
        return Collections.singletonList(new ResultPageCancelHandler(onSuccess, onFailure));
    }

    /**
     * Only the part before the first '?' is searched, so a marker inside the query does not count.
     * For example, "/pay/success?next=/failure" yields the base "/pay/success", which matches
     * SUCCESS and not FAILURE. A null URL matches nothing.
     */
    static boolean isResultPage(String url, String page) {
        if (url == null) {
            return false;
        }
        final int query = url.indexOf('?');
        return (query < 0 ? url : url.substring(0, query)).contains(page);
    }

    /**
     * Decides the payment outcome only; page loading is left to the other handlers.
     */
    static final class ResultPagePaymentHandler extends DefaultWebViewPaymentHandler {

        /**
         * Localized message attached to every failure result.
         */
        private final String failure;

        ResultPagePaymentHandler(String failure) {
            this.failure = failure;
        }

        @Override
        public boolean willHandlePageStarted(String url) {
            return false;
        }

        @Override
        public boolean willHandlePageFinished(String url) {
            return false;
        }

        @Override
        public FailureDetectionResult isFailure(String url) {
            return isResultPage(url, FAILURE) ? FailureDetectionResult.failure(failure) : FailureDetectionResult.noFailure();
        }

        @Override
        public boolean isSuccess(String url) {
            return isResultPage(url, SUCCESS);
        }
    }

    /**
     * Shows the loading indicator for every page and reports the outcome once a result page has
     * loaded.
     */
    static final class ResultPageCancelHandler implements CancelWebViewHandler<String> {

        private final Action0 onSuccess;
        private final Action0 onFailure;

        ResultPageCancelHandler(Action0 onSuccess, Action0 onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        public void setup(AndroidWebViewFacade facade) {
        }

        @Override
        public boolean interceptBackPress() {
            return false;
        }

        @Override
        public String convert(String url) {
            // The locator is the raw URL, so isResultPage receives it unchanged.
            return url;
        }

        /**
         * Returning true for every URL means this handler claims all page starts it is offered.
         */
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
            // Success is tested first, so an address containing both markers reports success only;
            // any other page calls neither callback.
            if (isResultPage(url, SUCCESS)) {
                onSuccess.call();
            } else if (isResultPage(url, FAILURE)) {
                onFailure.call();
            }
        }
    }
}
