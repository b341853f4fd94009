/*
 * Drives the seat-service order as a chain of presenter requests and screen results. The scan
 * button asks the presenter, which answers with onRequestScanTicketSuccess; startScanner then
 * opens the scanner under RC_SCAN, asking for the camera permission first if it is missing. The
 * scanner's SeatSelectData replaces data and goes straight to presenter.requestNext. From there
 * the presenter either sends the user to the booking page under RC_BOOKING or reports a failure,
 * and a missing seat leads through requestScanSeat to a second scan that carries the ticket data.
 * data survives recreation through the saved state, and onBookingResult clears it on a success
 * result.
 */
package com.bravenix.pmkino3.views.main.concession.seat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Nullable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bravenix.pmkino3.models.SeatSelectData
import com.bravenix.pmkino3.models.web.ConcessionBookingError
import com.bravenix.pmkino3.models.web.ConcessionBookingSuccess
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.ui.dialog.DialogsBase
import com.bravenix.pmkino3.utils.LibraryUtil
import com.bravenix.pmkino3.views.base.MvpFragment
import com.bravenix.pmkino3.views.main.concession.booking.ConcessionBookingActivity
import com.bravenix.pmkino3.views.main.concession.scan.ConcessionScannerActivity
import com.bravenix.ui.Rv
import com.bravenix.ui.model.RvBaseAdapter
import com.bravenix.ui.model.RvBaseHolder
import com.f2prateek.dart.InjectExtra

import de.drivein.android.R

import org.threeten.bp.format.DateTimeFormatter

/**
 * Ordering concessions to the seat: lists the user's tickets with seat service, lets the user scan
 * the ticket (and, where the cinema requires it, the seat) code and then opens the cinema's
 * booking page for that ticket. With the extra "concession_finsh_after_success" the screen closes
 * after a successful order.
 */
class SeatSelectFragment : MvpFragment<SeatSelectMvp.ArticleBookingView, SeatSelectMvp.ArticleBookingPresenter>(),
    SeatSelectMvp.ArticleBookingView {

    /**
     * Null when the extra is absent; onBookingResult compares with == true, so only an explicit
     * true closes the activity after an order.
     */
    @InjectExtra("concession_finsh_after_success") @Nullable @JvmField var finishAfterSuccess: Boolean? = null

    /**
     * These are assigned in onViewCreated, and updateStatus and the loading callbacks use them, so
     * calling those before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var tvStatus: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var wvPreload: WebView

    /**
     * Created with the fragment rather than the view, so the adapter and its items outlive a view
     * recreation and are attached again in onViewCreated.
     */
    private val adapter = TicketAdapter()

    /**
     * What has been scanned so far; null before the first scan.
     */
    private var data: SeatSelectData? = null

    /**
     * Data handed to the scanner once the camera permission is granted.
     */
    private var pendingScanData: SeatSelectData? = null

    /**
     * Kept so a repeated network report replaces the visible dialog instead of stacking another,
     * and so onNetworkAvailable can close it.
     */
    private var networkDialog: Dialog? = null

    override fun createPresenter(): SeatSelectMvp.ArticleBookingPresenter = SeatSelectPresenter()

    override fun getFragmentLayoutId(): Int = R.layout.fragment_seat_select

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the scan before the view exists, so the updateStatus call in onViewCreated
        // already shows the restored ticket and seat; on a fresh start this stays null.
        data = savedInstanceState?.getParcelable(KEY_DATA)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null as well when nothing was scanned, and the restore then yields null again.
        outState.putParcelable(KEY_DATA, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvStatus = view.findViewById(R.id.tv_seat_select_status)
        progressBar = view.findViewById(R.id.progress_bar)
        wvPreload = view.findViewById(R.id.wv_seat_select_preload)

        val rvTickets = view.findViewById<Rv>(R.id.rv_seat_select)
        rvTickets.setEmptyView(view.findViewById(R.id.tv_seat_select_empty))
        rvTickets.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvTickets.adapter = adapter

        // A new scan always starts with the ticket; the scanner asks for the seat itself.
        view.findViewById<View>(R.id.button_seat_select_scan).setOnClickListener { presenter.requestScanTicket() }
        // Passes the current data, which is null before any scan; the presenter answers with
        // onRedirectToBooking or onRequestNextFailed.
        view.findViewById<View>(R.id.button_seat_select_next).setOnClickListener { presenter.requestNext(data) }
        // Shows the hint or the restored scan at once, before the presenter has answered anything.
        updateStatus()
    }

    override fun onStart() {
        super.onStart()
        // Setup is requested on every start, including each return from the scanner or booking
        // screens, not only on the first one.
        presenter.requestSetup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // A cancelled scan leaves the previous data and status untouched.
            RC_SCAN -> if (resultCode == Activity.RESULT_OK) {
                // Replaces data entirely with the scanner's result; if the extra is missing, data
                // becomes null.
                data = intent?.getParcelableExtra("seat_select_data")
                updateStatus()
                // Continues at once, so a complete scan can lead to the booking page without
                // pressing the next button.
                presenter.requestNext(data)
            }
            RC_BOOKING -> onBookingResult(resultCode, intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first entry is checked because only the camera permission is requested; a
        // denial, or an empty result from an interrupted request, starts nothing.
        if (requestCode == RC_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // pendingScanData is null for a ticket scan and holds the ticket data for a seat scan,
            // matching what startScanner was first called with.
            startScanner(pendingScanData)
        }
    }

    //region View contract
    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    /**
     * Loads the booking site in an invisible web view, so the booking page later comes from the
     * cache.
     */
    override fun onPreloadBookingWebView(url: String?) {
        // A null url skips the preload.
        url?.let { wvPreload.loadUrl(it) }
    }

    override fun onDisabled() {
        // The dialog's callback closes the whole activity, not just this fragment.
        context?.let { Dialogs.disabledSeatConcessions(it) { activity?.finish() } }
    }

    override fun onRequestScanTicketSuccess() {
        // A ticket scan starts from nothing, so no earlier data is passed to the scanner.
        startScanner(null)
    }

    override fun onRequestScanSeatSuccess(data: SeatSelectData) {
        // Hands the data scanned so far to the scanner for the seat scan.
        startScanner(data)
    }

    override fun onRedirectToBooking(url: String) {
        val intent = Intent(context, ConcessionBookingActivity::class.java)
        intent.putExtra("web_url", url)
        // The outcome comes back to onActivityResult under RC_BOOKING and is handled in
        // onBookingResult.
        startActivityForResult(intent, RC_BOOKING)
    }

    override fun onRequestNextFailed(error: SeatSelectPresenter.Error, data: SeatSelectData?) {
        // A second scan is offered only for a missing seat when ticket data exists; any other
        // error, or SEAT_NOT_SELECTED with null data, falls back to the scan hint toast.
        if (error == SeatSelectPresenter.Error.SEAT_NOT_SELECTED && data != null) {
            // The notice's callback asks the presenter for a seat scan with the same data, and the
            // presenter's answer arrives as onRequestScanSeatSuccess.
            context?.let { Dialogs.noticeScanSeat(it, R.string.dialog_scanner_seat_required) { presenter.requestScanSeat(data) }.show() }
        } else {
            LibraryUtil.longToast(this, R.string.tv_scanner_hint)
        }
    }

    override fun onListUpdated(list: List<Data>, concessionsSeatScan: Boolean) {
        adapter.items = list
    }

    override fun onErrorNotSignedIn() {
        // The first callback reruns setup and the second closes the activity.
        context?.let { Dialogs.login(it, { presenter.requestSetup() }, { activity?.finish() }).show() }
    }

    override fun onErrorTicketSync() {
        // The first callback reruns setup; null is passed for the second.
        context?.let { DialogsBase.errorTicketsSync(it, { presenter.requestSetup() }, null).show() }
    }

    override fun onErrorTicketLoad() {
        context?.let { DialogsBase.message(it, R.string.dialog_error_ticket_load_title, R.string.dialog_error_ticket_load).show() }
    }

    override fun onSyncNotPossible(error: SeatSelectPresenter.Error) {
        LibraryUtil.longToast(this, R.string.toast_seat_select_sync_guest)
    }

    /**
     * The presenter keeps waiting for the network; closing the dialog leaves the screen.
     */
    override fun onErrorNetworkRequired() {
        // Dismisses a dialog still open from an earlier report before showing the new one, so at
        // most one stays open.
        networkDialog?.dismiss()
        // Stays null when the fragment has no context, and the show call below is then skipped.
        networkDialog = context?.let { Dialogs.networkRequired(it) { activity?.finish() } }
        networkDialog?.show()
    }

    override fun onNetworkAvailable() {
        networkDialog?.dismiss()
        networkDialog = null
    }
    //endregion

    private fun startScanner(data: SeatSelectData?) {
        // Without a context, no scan starts and no permission is requested.
        val ctx = context ?: return
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Remembered because the permission answer arrives later in
            // onRequestPermissionsResult, which resumes the scan with this data.
            pendingScanData = data
            requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA)
            return
        }
        val intent = Intent(ctx, ConcessionScannerActivity::class.java)
        // Null for a fresh ticket scan, or the ticket data for a seat scan.
        intent.putExtra("data", data)
        startActivityForResult(intent, RC_SCAN)
    }

    /**
     * The booking screen returns 300 with "concession_booking_success" after an order, otherwise
     * RESULT_CANCELED, with "concession_booking_error" when the page reported an error.
     */
    private fun onBookingResult(resultCode: Int, intent: Intent?) {
        // Without a context no dialog can be shown, so the result is dropped, including the reset
        // of data.
        val ctx = context ?: return
        if (resultCode == 300) {
            // Clears the scan, so the next order starts again from the ticket.
            data = null
            updateStatus()
            // The page's own message wins; a missing extra or a null message falls back to the
            // default success text.
            val message = intent?.getParcelableExtra<ConcessionBookingSuccess>("concession_booking_success")?.message
            Dialogs.notice(ctx, message ?: getString(R.string.dialog_concession_booking_success)) {
                // Null or false keeps this screen open for another order after the notice is
                // closed.
                if (finishAfterSuccess == true) activity?.finish()
            }.show()
        } else {
            // Without an error extra, for example when the booking screen closed through its
            // cancel dialog without setting a result, nothing is shown.
            intent?.getParcelableExtra<ConcessionBookingError>("concession_booking_error")?.let {
                Dialogs.notice(ctx, it.message ?: getString(R.string.dialog_concession_booking_error)).show()
            }
        }
    }

    /**
     * There are three cases: no ticket gives the scan hint, a ticket without a seat row gives the
     * ticket line, and a ticket with a seat row adds the seat line. For example, ticketId "A1",
     * seatRow "5" and seatColumn "12" give the ticket line, a line break, then the seat line
     * filled with 5 and 12.
     */
    private fun updateStatus() {
        val current = data
        // An empty ticketId counts as no scan, the same as null data.
        tvStatus.text = if (current == null || current.ticketId.isNullOrEmpty()) {
            getString(R.string.tv_scanner_hint)
        } else if (current.seatRow.isNullOrEmpty()) {
            getString(R.string.tv_seat_select_ticket, current.ticketId)
        } else {
            getString(R.string.tv_seat_select_ticket, current.ticketId) + "\n" +
                getString(R.string.tv_seat_select_seat, current.seatRow, current.seatColumn)
        }
    }

    /**
     * Its items are replaced in onListUpdated; each Data item is one ticket row.
     */
    private inner class TicketAdapter : RvBaseAdapter<Data>() {

        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RvBaseHolder<Data> =
            Holder(inflater, parent)

        inner class Holder(inflater: LayoutInflater, parent: ViewGroup) :
            RvBaseHolder<Data>(inflater, parent, R.layout.list_seat_select_item) {

            private val tvTitle: TextView = itemView.findViewById(R.id.tv_seat_select_item_title)
            private val tvDateTime: TextView = itemView.findViewById(R.id.tv_seat_select_item_datetime)
            private val tvSeats: TextView = itemView.findViewById(R.id.tv_seat_select_item_seats)

            override fun onBindItem(item: Data) {
                tvTitle.text = item.movieTitle
                // A ticket without a start time shows an empty date; the pattern comes from a
                // string resource.
                tvDateTime.text = item.start?.let {
                    DateTimeFormatter.ofPattern(context.getString(R.string.global_format_date_and_time)).format(it)
                } ?: ""
                // One line per seat joined by line breaks, so two seats give two lines and no
                // seats give an empty text.
                tvSeats.text = item.seats.joinToString("\n") {
                    context.getString(R.string.tv_seat_select_seat, it.rowName, it.seatName)
                }
            }
        }
    }

    /**
     * KEY_DATA names the saved-state entry; the scanner's result extra uses the same text as a
     * literal in onActivityResult. The request codes only need to differ from one another, since
     * results and permission answers are matched by them.
     */
    companion object {
        private const val KEY_DATA = "seat_select_data"
        private const val RC_SCAN = 1
        private const val RC_BOOKING = 2
        private const val RC_CAMERA = 3
    }
}
