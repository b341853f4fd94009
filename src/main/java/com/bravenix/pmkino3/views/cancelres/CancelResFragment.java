/*
 * Shows a ticket cancellation page in a web view and reports the result to the hosting activity.
 * On first creation the fragment loads the tickets' cancel URL with JavaScript enabled. It
 * installs CancelResClient, which builds the cancel handlers and passes each page start or finish
 * to the first handler that claims the URL. Handlers report success or failure through the
 * client's callbacks, which the fragment connects only between onResume and onPause. Success
 * finishes the activity with result 200 and the tickets; failure shows a toast and finishes with
 * 100.
 */
package com.bravenix.pmkino3.views.cancelres;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.webview.WebViewHandlers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.interfaces.webview.CancelWebViewHandler;
import com.bravenix.pmkino3.interfaces.webview.WebViewHandler;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseWebFragment;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

import java.util.List;

import timber.log.Timber;

public class CancelResFragment extends BaseWebFragment {

    @InjectExtra("tickets")
    Tickets tickets;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tickets without a cancel URL cannot be cancelled here, so the fragment throws instead of
        // showing an empty page.
        Optional<String> cancelUrl = tickets.getCancelUrl();
        if (!cancelUrl.isPresent()) {
            throw new RuntimeException("the provided tickets don't have a cancel url bro");
        }

        // Skipped when savedInstanceState is present, so the URL is not loaded again by this
        // method after recreation.
        if (savedInstanceState == null) {
            Timber.w("onViewCreated(): Cancel URL: %s", cancelUrl);

            loadUrl(cancelUrl.get());
        }
    }

    @Override
    protected void onSetupWebViewSettings(WebSettings settings) {
        super.onSetupWebViewSettings(settings);

        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected PmkinoWebClient onCreateWebViewClient(AndroidWebViewFacade androidWebViewFacade) {
        return new CancelResClient(getContext(), androidWebViewFacade);
    }

    @Override
    public void onResume() {
        // Listeners are attached here and set to null in onPause. A handler outcome reported while
        // paused is dropped by the null checks in onSuccess and onFailure.
        super.onResume();

        ((CancelResClient) getClient()).setListeners(this::finishAndRemoveTickets, this::showErrorMessage);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((CancelResClient) getClient()).setListeners(null, null);
    }

    private void finishAndRemoveTickets() {
        Intent intent = new Intent();
        intent.putExtra("tickets", tickets);

        // Result 200 with the tickets extra marks a successful cancellation, while
        // showErrorMessage finishes with 100 and no data.
        getActivity().setResult(200, intent);
        getActivity().finish();
    }

    private void showErrorMessage() {
        LibraryUtil.shortToast(this, R.string.toast_errorcancelres);

        getActivity().setResult(100);
        getActivity().finish();
    }

    /**
     * Web client that routes page events and back presses to the cancel handlers. Success and
     * failure are mutable listeners so the fragment can attach and detach them across resume and
     * pause.
     */
    static class CancelResClient extends PmkinoWebClient {

        private final List<CancelWebViewHandler<?>> handlers;
        private Action0 success;
        private Action0 failure;

        CancelResClient(Context context, AndroidWebViewFacade androidWebViewFacade) {
            super(androidWebViewFacade);

            // Handlers call this client's onSuccess and onFailure rather than the fragment
            // directly, so the listeners can be swapped after construction.
            handlers = WebViewHandlers.listCancelHandlers(context, this::onSuccess, this::onFailure);
            for (WebViewHandler handler : handlers) {
                Timber.e("Found WebViewHandler %s", handler);
                handler.setup(androidWebViewFacade);
            }
        }

        void setListeners(Action0 success, Action0 failure) {
            this.success = success;
            this.failure = failure;
        }

        /**
         * A null listener makes the outcome a no-op, which is the state between onPause and the
         * next onResume.
         */
        private void onSuccess() {
            if (success != null) {
                success.call();
            }
        }

        private void onFailure() {
            if (failure != null) {
                failure.call();
            }
        }

        @Override
        public boolean interceptedBackPress() {
            // The first handler that consumes the back press stops the loop. The default behaviour
            // applies only if no handler takes it.
            for (WebViewHandler handler : handlers) {
                if (handler.interceptBackPress()) {
                    return true;
                }
            }

            return super.interceptedBackPress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            for (WebViewHandler handler : handlers) {
                // Each handler turns the URL into its own locator and receives that same locator
                // back. Only the first handler that accepts it shows the loading indicator and
                // handles the start; the rest are not asked.
                Object locator = handler.convert(url);
                if (handler.willHandlePageStarted(locator)) {
                    facade.showLoading();

                    handler.onHandlePageStarted(facade, locator);
                    break;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // This mirrors onPageStarted. Loading is hidden only when some handler claims the
            // finished URL, so an unclaimed URL leaves the indicator as it is in this method.
            for (WebViewHandler handler : handlers) {
                Object locator = handler.convert(url);
                if (handler.willHandlePageFinished(locator)) {
                    facade.hideLoading();

                    handler.onHandlePageFinished(facade, locator);
                    break;
                }
            }
        }
    }
}
