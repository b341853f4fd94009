/*
 * Runs the camera barcode scanner for concession orders and passes each decoded barcode to
 * ConcessionScannerPresenter, which calls back into the view methods below. The presenter is set
 * up in onStart with the optional "data" extra, and the camera runs only between onResume and
 * onPause. A completed scan returns the SeatSelectData under "seat_select_data" with RESULT_OK.
 */
package com.bravenix.pmkino3.views.main.concession.scan

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton

import androidx.annotation.Nullable
import androidx.core.content.ContextCompat

import com.f2prateek.dart.InjectExtra
import com.google.zxing.Result
import com.bravenix.pmkino3.models.SeatSelectData
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.utils.LibraryUtil
import com.bravenix.pmkino3.views.base.MvpActivity

import de.drivein.android.R

import me.dm7.barcodescanner.zxing.ZXingScannerView

import timber.log.Timber

class ConcessionScannerActivity :
    MvpActivity<ConcessionScannerMvp.ScannerView, ConcessionScannerPresenter>(),
    ConcessionScannerMvp.ScannerView, ZXingScannerView.ResultHandler {

	/**
	 * Filled from the launching intent's "data" extra and null when that extra is absent. In that
	 * case the presenter keeps its own empty SeatSelectData.
	 */
	@InjectExtra("data") @Nullable @JvmField var data: SeatSelectData? = null
    /**
     * The view is looked up lazily on first access, so it must not be touched before the content
     * view exists.
     */
    val barcodeView: ZXingScannerView by lazy {
        this@ConcessionScannerActivity.findViewById(R.id.barcodeView)
    }

	val ib_flash: ImageButton by lazy {
        this@ConcessionScannerActivity.findViewById(R.id.ib_flash)
    }

    val button_header_menu: ImageButton by lazy {
        this@ConcessionScannerActivity.findViewById(R.id.button_header_menu)
    }

	private var flashEnabled = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		ib_flash.setOnClickListener { onFlashClick() }
		button_header_menu.setOnClickListener { onBackClicked() }
	}

	override fun onStart() {
		super.onStart()
		presenter.requestSetup(data)
	}

	override fun onResume() {
		super.onResume()

		// The handler is registered again on every resume, before startCamera. After each result
		// the scanner waits for resumeCameraPreview, which the failure callbacks below call.
		barcodeView.setResultHandler(this)
		barcodeView.setAutoFocus(true)
		barcodeView.startCamera()
	}

	override fun onPause() {
		super.onPause()
		barcodeView.stopCamera()
	}

    override fun onStop() {
        super.onStop()
    }


    override fun createPresenter() = ConcessionScannerPresenter()
	override fun onUpdate(state: ConcessionScannerMvp.State) {
	}

	override fun handleResult(rawResult: Result) {
		Timber.v(rawResult.text)
		Timber.v(rawResult.barcodeFormat.toString())
		presenter?.requestProcessResult(rawResult)
	}

	override fun onSeatScannedFailed() {
		LibraryUtil.longToast(this, R.string.dialog_scanner_code_seat_invalid)
		barcodeView.resumeCameraPreview(this)
	}

	override fun onScanComplete(result: SeatSelectData) {
		val intent = Intent()
		intent.putExtra("seat_select_data", result)
		setResult(RESULT_OK, intent)
		finish()
	}

	/**
	 * The preview resumes only after the user dismisses the notice, so the seat code is scanned
	 * next. When seatRequired is false, nothing resumes it here.
	 */
	override fun onTicketScannedSuccess(seatRequired: Boolean) {
		if(seatRequired) {
			Dialogs.noticeScanSeat(this, R.string.dialog_scanner_seat_required) {
				barcodeView.resumeCameraPreview(this)
			}.show()
		}
	}

	override fun onTicketScannedFailed() {
		barcodeView.resumeCameraPreview(this)
		LibraryUtil.longToast(this, R.string.dialog_scanner_code_invalid)
	}

	override fun getLayoutResId() = R.layout.activity_ticket_scan


    ////////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////////

	fun onFlashClick() {
		// Swaps the icon and the flag together, then applies the new flag to the camera flash.
		flashEnabled = if (flashEnabled) {
			ib_flash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_off))
			false
		} else {
			ib_flash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_on))
			true
		}
		barcodeView.setFlash(flashEnabled)
	}

	fun onBackClicked() {
		finish()
	}

}
