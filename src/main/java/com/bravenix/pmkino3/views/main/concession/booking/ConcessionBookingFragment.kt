package com.bravenix.pmkino3.views.main.concession.booking

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import com.bravenix.pmkino3.models.web.AndroidWebViewFacade
import com.bravenix.pmkino3.models.web.ConcessionBookingError
import com.bravenix.pmkino3.models.web.ConcessionBookingSuccess
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.utils.Json
import com.bravenix.pmkino3.views.base.BaseWebFragment
import com.f2prateek.dart.InjectExtra

import de.drivein.android.R

import timber.log.Timber

/**
 * The cinema's concession booking page (extra "web_url"). The page reports the outcome through
 * the JavaScript object `PmkinoApp`: `success(json)` with a ConcessionBookingSuccess, or
 * `error(json)` with a ConcessionBookingError. Success ends with result 200 and the extra
 * "concession_booking_success", an error with result 100 and "concession_booking_error". Back asks
 * before the order is abandoned.
 */
class ConcessionBookingFragment : BaseWebFragment() {

    @InjectExtra("web_url") @JvmField var url: String? = null

    /**
     * Set once an outcome arrived, so a page reporting twice ends the screen only once.
     */
    private var outcomeReported = false

    @SuppressLint("JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bridge must exist before the page loads, or the page cannot reach it.
        view.findViewById<WebView>(R.id.web_view).addJavascriptInterface(BookingBridge(), "PmkinoApp")
        if (savedInstanceState == null) {
            loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onSetupWebViewSettings(settings: WebSettings) {
        super.onSetupWebViewSettings(settings)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?, facade: AndroidWebViewFacade?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            context?.let { Dialogs.cancelOrder(it) { finish() }.show() }
            return true
        }
        return super.onKeyDown(keyCode, event, facade)
    }

    private fun onBookingSucceeded(success: ConcessionBookingSuccess) {
        val data = Bundle()
        data.putParcelable("concession_booking_success", success)
        report(200, data)
    }

    private fun onBookingFailed(error: ConcessionBookingError) {
        val data = Bundle()
        data.putParcelable("concession_booking_error", error)
        report(100, data)
    }

    private fun report(resultCode: Int, data: Bundle) {
        if (outcomeReported || activity == null) return
        outcomeReported = true
        setResult(resultCode, data)
        finish()
    }

    /**
     * Called by the page on a background thread; the outcome is handled on the main thread.
     */
    private inner class BookingBridge {

        @JavascriptInterface
        fun success(json: String?) {
            val success = parse(json, ConcessionBookingSuccess::class.java) ?: ConcessionBookingSuccess()
            activity?.runOnUiThread { onBookingSucceeded(success) }
        }

        @JavascriptInterface
        fun error(json: String?) {
            val error = parse(json, ConcessionBookingError::class.java) ?: ConcessionBookingError()
            activity?.runOnUiThread { onBookingFailed(error) }
        }

        private fun <T> parse(json: String?, cls: Class<T>): T? {
            if (json.isNullOrEmpty()) return null
            return try {
                Json.from(json, cls)
            } catch (e: IllegalArgumentException) {
                Timber.w(e, "unreadable booking result")
                null
            }
        }
    }
}
