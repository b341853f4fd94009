/*
 * Handles concession scans in up to two steps, building one SeatSelectData: first a ticket
 * barcode, then a seat QR code if the state calls for it. Raw results pushed by
 * requestProcessResult are debounced and handled through asyncObservable. The state comes from the
 * current data and the cinema's concessionsSeatScan setting. requestSetup must run first, because
 * nothing subscribes to the subject before it.
 */
package com.bravenix.pmkino3.views.main.concession.scan

import com.annimon.stream.Stream
import com.google.zxing.BarcodeFormat.CODE_128
import com.google.zxing.BarcodeFormat.CODE_39
import com.google.zxing.BarcodeFormat.QR_CODE
import com.google.zxing.Result
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.auth.AuthManager
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.rx.RxSchedulers
import com.bravenix.pmkino3.models.SeatSelectData
import com.bravenix.pmkino3.models.mvp.AppPresenter

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class ConcessionScannerPresenter : AppPresenter<ConcessionScannerMvp.ScannerView>() {

	@Inject lateinit var schedulers: RxSchedulers
	@Inject lateinit var api: ApiManager
	@Inject lateinit var auth: AuthManager
	@Inject internal lateinit var cinemaInfoProvider: CinemaInfoProvider

	private val subscriptions = CompositeDisposable()
	/**
	 * Results pushed while nothing is subscribed are dropped.
	 */
	private val scanResultStreams = PublishSubject.create<Result>()

	private var result: SeatSelectData = SeatSelectData()
	/**
	 * Kept outside subscriptions, so it is disposed on its own. Each requestSetup (one per
	 * onStart) replaces it instead of adding a second handler.
	 */
	private var disposable : Disposable? = null

	//////////////////////////////////////////////////////////////////////////
	// Lifecycle
	//////////////////////////////////////////////////////////////////////////

	override fun onDestroy() {
		super.onDestroy()
		subscriptions.clear()
		disposable?.dispose()
	}

	override fun onCreateComponent(component: AppComponent) {
		super.onCreateComponent(component)
		component.inject(this)
	}

    fun requestSetup(result: SeatSelectData?) {
        result?.also { this.result = it }

        view?.onUpdate(determineState())

        disposable?.dispose()
        // A result is handled only after 100 ms pass with no newer one, so a rapid burst of
        // decodes is handled once, using the last result.
        disposable = scanResultStreams
            .debounce(100, TimeUnit.MILLISECONDS)
            .flatMap { Observable.just(it) }
            .compose(asyncObservable())
            .subscribe {
                // Any other state, such as SCAN_COMPLETE, throws inside the subscriber, which has
                // no error handler.
                when(determineState()) {
                    ConcessionScannerMvp.State.SCAN_TICKET -> processTicketResult(it)
                    ConcessionScannerMvp.State.SCAN_SEAT -> processSeatResult(it)
                    else -> throw IllegalStateException("Illegal state")
                }
            }
    }

	fun requestProcessResult(rawResult: Result) {
		scanResultStreams.onNext(rawResult)
	}

    ////////////////////////////////////////////////////////////////////
    // Helper
    ////////////////////////////////////////////////////////////////////

    private fun processTicketResult(result: Result) {
        // The list is non-empty exactly when the scan's format is CODE_128, CODE_39 or QR_CODE.
        val matchingSymbologies = Stream.of(CODE_128, CODE_39, QR_CODE)
            .filter { it == result.barcodeFormat }.toList()

        when {
            matchingSymbologies.isNotEmpty() -> {
                // Replaces the whole data with a fresh instance built from the ticket text, which
                // drops any seat set earlier.
                this.result = SeatSelectData(result.text)

                when(determineState()) {
                    ConcessionScannerMvp.State.SCAN_COMPLETE -> view?.onScanComplete(this.result)
                    ConcessionScannerMvp.State.SCAN_SEAT -> view?.onTicketScannedSuccess(true)
                    else -> view?.onTicketScannedFailed()
                }
            }
            else ->  view?.onTicketScannedFailed()
        }

        view?.onUpdate(determineState())
    }

    private fun processSeatResult(result: Result) {
        if (result.barcodeFormat == QR_CODE) {
            val code = result.text
            // The seat code must split into exactly two parts: "A-12" gives row "A" and column
            // "12", while "A12" or "A-1-2" fails.
            val split = code.split("-")
            when (split.size) {
                2 -> {
                    this.result = this.result.copy(seatRow = split[0], seatColumn = split[1])
                    // If the seat is set but the state is still not complete, the ticket failure
                    // callback is used.
                    when(determineState()) {
                        ConcessionScannerMvp.State.SCAN_COMPLETE -> view?.onScanComplete(this.result)
                        else -> view?.onTicketScannedFailed()
                    }
                }
                else ->  {
                    view?.onSeatScannedFailed()
                }
            }
        } else {
            view?.onSeatScannedFailed()
        }
        view?.onUpdate(determineState())
    }

    private fun determineState(): ConcessionScannerMvp.State
        = result.getState(cinemaInfoProvider.cinema.get().modules.concessionsSeatScan)
}
