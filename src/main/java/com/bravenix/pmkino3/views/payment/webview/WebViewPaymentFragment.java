/*
 * Shows a payment page in a WebView with JavaScript enabled and turns each navigation into a
 * success or failure result for the caller. On first creation it loads the injected payment URL.
 * The nested client checks every URL against a deadline and then against an ordered list of
 * payment handlers; the first handler that reports failure or success decides the outcome. The
 * success and failure listeners are attached in onResume and cleared in onPause. A URL that
 * arrives while they are cleared is stored and replayed on the next resume, and the back key asks
 * before cancelling.
 */
package com.bravenix.pmkino3.views.payment.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import com.annimon.stream.Optional;
import com.f2prateek.dart.InjectExtra;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.controllers.webview.WebViewHandlers;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.interfaces.webview.PaymentWebViewHandler;
import com.bravenix.pmkino3.interfaces.webview.WebViewHandler;
import com.bravenix.pmkino3.models.payment.FailureDetectionResult;
import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.views.base.BaseWebFragment;
import com.bravenix.pmkino3.views.payment.PaymentDeadline;
import com.bravenix.pmkino3.views.payment.PaymentReturnValues;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.inject.Inject;

import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class WebViewPaymentFragment
        extends BaseWebFragment {

    /**
     * May be null; when it is, processUrl skips the timeout check entirely.
     */
    @InjectExtra("payment_deadline") @Nullable
    PaymentDeadline deadline;
    @InjectExtra("payment_url")
    String paymentUrl;
    /**
     * Passed unchanged, together with the success URL and requestId, to
     * PaymentReturnValues.returnSuccess.
     */
    @InjectExtra("payment_token") @Nullable
    String token;
    @InjectExtra("payment_request_id")
    String requestId;

    @Inject
    ApiManager api;
    @Inject
    RxSchedulers schedulers;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onSetupWebViewSettings(final WebSettings settings) {
        super.onSetupWebViewSettings(settings);
        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onCreateComponent(final AppComponent component) {
        super.onCreateComponent(component);
        component.inject(this);
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With saved state present the payment URL is not loaded again, so a recreated fragment
        // does not restart the payment page.
        if (savedInstanceState == null) {
            loadUrl(paymentUrl);
        }
    }

    @Override
    protected PmkinoWebClient onCreateWebViewClient(final AndroidWebViewFacade facade) {
        // The timeout message is resolved once here and kept by the client, which reports it when
        // a URL arrives after the deadline.
        return new PaymentWebClient(getContext(), facade, deadline, getString(R.string.toast_errorpaymenttimeout));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on getClient returning the PaymentWebClient built in onCreateWebViewClient; any
        // other client type would throw ClassCastException.
        final PaymentWebClient client = (PaymentWebClient) getClient();

        // Listeners must be set before processPendingUrl, because processUrl only stores the URL
        // again while either listener is null.
        client.setListeners(
                url -> PaymentReturnValues.returnSuccess(this, token, url, requestId),
                failure -> PaymentReturnValues.returnFailure(this, failure)
        );
        client.processPendingUrl();

        // When PMUtil.isAPILevelAbove reports a level above KitKat, the security provider step
        // below is skipped.
        if (PMUtil.isAPILevelAbove(Build.VERSION_CODES.KITKAT)) {
            return;
        }

        try {
            // A repairable Play services problem only raises a system notification and the payment
            // continues; an unavailable Play services ends the payment with the security error.
            ProviderInstaller.installIfNeeded(getActivity());
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(getActivity(), e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            // Calls the failure listener directly; it was attached just above, so it is not null
            // here.
            client.failure.call(Optional.of(getString(R.string.toast_errorpaymentsecurity)));
        }
    }

    @Override
    public void onPause() {
        // Once the listeners are cleared, URLs reaching processUrl are stored as pending instead
        // of producing a result while the fragment is paused.
        super.onPause();

        ((PaymentWebClient) getClient()).setListeners(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        subscriptions.dispose();
    }

    @Override
    public boolean onKeyDown(final int keyCode,
                             final KeyEvent event,
                             final AndroidWebViewFacade facade) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed here; finish is only handed to the dialog, so the
            // fragment stays open unless the dialog runs it.
            Dialogs.cancelPayment(getContext(), this::finish).show();
            return true;
        }

        return super.onKeyDown(keyCode, event, facade);
    }

    /**
     * WebView client that gives payment handlers, in list order, the first chance at page events
     * and URL loads, and reports results through the success and failure actions.
     */
    static class PaymentWebClient
            extends PmkinoWebClient {

        private final List<PaymentWebViewHandler<?>> handlers;
        private final PaymentDeadline deadline;
        private final String errorPaymentTimeout;

        Action1<String> success;
        Action1<Optional<String>> failure;

        /**
         * Holds at most one URL; a newer URL seen while the listeners are detached replaces the
         * older one.
         */
        String pendingUrl;

        PaymentWebClient(final Context context,
                         final AndroidWebViewFacade facade,
                         final PaymentDeadline deadline,
                         final String errorPaymentTimeout) {
            super(facade);

            this.deadline = deadline;
            this.errorPaymentTimeout = errorPaymentTimeout;

            final List<WebViewHandler<?>> rawHandlers = new ArrayList<>();
            rawHandlers.addAll(WebViewHandlers.listPaymentHandlers(context));
            // Appended after the registered handlers so that every loop, which stops at the first
            // match, gives the specific handlers priority.
            rawHandlers.add(new DefaultWebViewPaymentHandler()); /*  let the default implementation be the last */

            if (rawHandlers.isEmpty()) {
                throw new IllegalArgumentException("no web-based payment handlers registered");
            }

            // Unchecked cast: every handler is assumed to be a PaymentWebViewHandler, and one that
            // is not fails with ClassCastException when processUrl iterates the list.
            this.handlers = Collections.unmodifiableList((List<PaymentWebViewHandler<?>>) (List) rawHandlers);

            // Each handler is bound to the facade once, at construction, before any page event can
            // reach it.
            for (final WebViewHandler<?> handler : rawHandlers) {
                Timber.e("Found WebViewHandler %s", handler);
                handler.setup(facade);
            }
        }

        public void processPendingUrl() {
            if (pendingUrl != null) {
                // Replayed once: cleared first, so a later resume does not process it again.
                final String url = pendingUrl;
                pendingUrl = null;
                processUrl(url);
            }
        }

        @Override
        public boolean interceptedBackPress() {
            // Handlers are asked in order, and the first that intercepts stops the search; the
            // base class decides only if none does.
            for (final WebViewHandler<?> handler : handlers) {
                if (handler.interceptBackPress()) {
                    return true;
                }
            }

            return super.interceptedBackPress();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPageStarted(final WebView view,
                                  final String url,
                                  final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only the first handler that accepts the converted URL is called, and the loading
            // indicator is shown only in that case.
            for (final WebViewHandler handler : handlers) {
                final Object convertedUrl = handler.convert(url);
                if (handler.willHandlePageStarted(convertedUrl)) {
                    facade.showLoading();
                    handler.onHandlePageStarted(facade, convertedUrl);
                    break;
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPageFinished(final WebView view,
                                   final String url) {
            super.onPageFinished(view, url);

            for (final WebViewHandler handler : handlers) {
                final Object convertedUrl = handler.convert(url);
                if (handler.willHandlePageFinished(convertedUrl)) {
                    handler.onHandlePageFinished(facade, convertedUrl);
                    break;
                }
            }

            // Runs whether or not a handler matched, which ends any loading shown in
            // onPageStarted.
            facade.hideLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {
            // A true result stops the WebView from loading the URL. With the listeners detached
            // processUrl returns false, so the page loads normally and the URL is also kept for
            // replay.
            if (processUrl(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        void setListeners(final Action1<String> success,
                          final Action1<Optional<String>> failure) {
            this.success = success;
            this.failure = failure;
        }

        @SuppressWarnings("unchecked")
        private boolean processUrl(final String url) {

            // Either listener missing counts as detached, so a half-set state never produces a
            // result.
            if (failure == null || this.success == null) {
                /*
                    listeners are not attached, so remember the url and process it
                    once they are set again
                 */
                pendingUrl = url;
                return false;
            }

            // The deadline wins over every handler: with a deadline of 12:00 and a URL arriving at
            // 12:01, the timeout failure is reported and no handler is consulted.
            if (deadline != null && deadline.getDeadline().isBefore(ZonedDateTime.now())) {
                processFailure(Optional.of(errorPaymentTimeout));
                return true;
            }

            for (final PaymentWebViewHandler<?> rawHandler : handlers) {

                final PaymentWebViewHandler handler = (PaymentWebViewHandler) rawHandler;

                final Object convertedUrl = handler.convert(url);
                // Failure is checked before success for each handler, and handlers are visited in
                // order, so an earlier handler's success beats a later handler's failure.
                final FailureDetectionResult failureResult = handler.isFailure(convertedUrl);
                if (!failureResult.ok()) {
                    processFailure(failureResult.getResolution());
                    return true;
                }

                if (success != null && handler.isSuccess(convertedUrl)) {
                    processSuccess(url);
                    return true;
                }
            }

            // No handler recognised the URL, so the WebView decides how to load it.
            return false;
        }

        private void processFailure(final Optional<String> failure) {
            this.failure.call(failure);
        }

        private void processSuccess(final String url) {
            this.success.call(url);
        }
    }
}
