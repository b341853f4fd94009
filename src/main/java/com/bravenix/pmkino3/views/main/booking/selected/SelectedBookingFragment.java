/*
 * Hosts the seat-picking screen for a performance, with the seats drawn in a TheatreView. On each
 * start it asks the presenter to set up, and the presenter then drives the view through callbacks.
 * These may request ticket counts from a child OldSeatChoiceFragment, load the theatre, report
 * suggested or added seats, or run a selection check with choice buttons. Seat taps and the
 * proceed button go back to the presenter with the seats currently selected. A placed reservation
 * opens ConfirmActivity, while several errors close the activity.
 */
package com.bravenix.pmkino3.views.main.booking.selected;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindBool;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.bravenix.PMBaseFragment;
import com.f2prateek.dart.InjectExtra;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatCoordinates;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.ui.TheatreView;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.ErrorMessages;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.main.booking.BookingFragment;
import com.bravenix.pmkino3.views.main.booking.view.ShowSeatsPresenter;
import com.bravenix.pmkino3.views.main.confirm.ConfirmActivity;
import com.bravenix.pmkino3.views.main.ticketselect.OldSeatChoiceFragment;

import de.drivein.android.R;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class SelectedBookingFragment extends BookingFragment<SelectedBookingMvp.View, SelectedBookingMvp.Presenter> implements SelectedBookingMvp.View {

    /*
     * -------------- START OF ARGUMENTS --------------
     */

    @InjectExtra("tickets") @Nullable
    protected Tickets tickets;

    /**
     * May be null; it is passed to the presenter unchanged in requestSetup.
     */
    @InjectExtra("ticket_counts") @Nullable
    TicketCounts ticketCounts;

    @InjectExtra("movie") @Nullable
    Movie movie;

    @InjectExtra("performance")
    Performance performance;

    /*
     * --------------- END OF ARGUMENTS ---------------
     */

    @BindBool(R.bool.apply_fsk_filters)
    boolean applyFskFilters;

    @BindDimen(R.dimen.button_padding)
    int buttonPadding;

    @BindView(R.id.layout_choice)
    View layoutChoice;

    @BindView(R.id.layout_choice_buttons)
    LinearLayout layoutChoiceButtons;

    @BindView(R.id.tv_choice)
    TextView tvChoice;

    @BindView(R.id.tv_proceed)
    TextView tvProceed;

    @BindView(R.id.theatre_view)
    TheatreView theatreView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.rg_modes)
    RadioGroup rgModes;

    @Override
    public SelectedBookingMvp.Presenter createPresenter() {
        // When tickets are passed in the arguments, ShowSeatsPresenter handles them; otherwise the
        // normal selection presenter is used.
        if (tickets != null) {
            return new ShowSeatsPresenter(tickets);
        } else {
            return new SelectedBookingPresenter();
        }
    }

    /**
     * Format for the proceed text once seats are picked. It switches between reserve and buy
     * wording as the presenter reports availability, and starts with the reserve wording.
     */
    private int submitTextRes = R.string.button_reserve_ok_format;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two ids tell the theatre view which radio button means single selection and which
        // means group selection.
        theatreView.setModeRadioGroup(rgModes, R.id.rb_theatre_mode_single, R.id.rb_theatre_mode_group);
        // Fires once the theatre is loaded into the view; it hides the progress bar and lets the
        // presenter continue.
        theatreView.setOnTheatreLoadedListener(this::onTheatreInitialized);
        theatreView.setProgressBar(progressBar);
        theatreView.setOnSeatClickListener(new TheatreView.OnSeatClickListener() {
            @Override
            public void onSeatClicked(Seat seat, boolean addFlag) {
                // The presenter receives the view's current selection together with the clicked
                // seat and the add flag.
                getPresenter().handleSeatClick(theatreView.getSelectedSeats(), seat, addFlag);
            }

            @Override
            public void onSeatMaximumReached() {
                LibraryUtil.shortToast(SelectedBookingFragment.this, R.string.toast_seatselection_deselectformore);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the presenter gets a new setup request each
        // time the fragment starts again.
        getPresenter().requestSetup(movie, performance, applyFskFilters, ticketCounts);
    }

    @OnClick(R.id.rb_theatre_mode_group)
    void onGroupModeClicked() {
        changeSelectionMode(TheatreView.SelectionMode.GROUP);
    }

    @OnClick(R.id.rb_theatre_mode_single)
    void onSingleModeClicked() {
        changeSelectionMode(TheatreView.SelectionMode.SINGLE);
    }

    @OnClick(R.id.tv_proceed)
    void onProceedClicked() {
        // Proceeding uses the seats selected in the view at that moment, and the presenter decides
        // what follows.
        getPresenter().requestProceed(theatreView.getSelectedSeats());
    }

    private void onTheatreInitialized(Theatre theatre) {
        hideLoading();
        getPresenter().notifyTheatreReady();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_booking_selected;
    }

    @Override
    public void onResume() {
        super.onResume();
        theatreView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        theatreView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the presenter only when this fragment is on top; the screen closes
        // only when onFinishGranted is called.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTopFragment()) {
            getPresenter().requestFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onErrorAuthRequired() {
        // After logging in through the dialog, proceed is retried with the seats still selected at
        // that moment.
        Dialogs.login(getContext(), () -> getPresenter().requestProceed(theatreView.getSelectedSeats())).show();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTheatreLoaded(Theatre theatre) {
        // The progress bar stays visible until onTheatreInitialized hides it.
        showLoading();
        theatreView.initWithTheatre(theatre);
    }

    @Override
    public void onTheatreLoadingError(Throwable throwable) {
        ErrorMessages.showToastIfFound(getContext(), throwable);
        // If the theatre cannot be loaded, the whole activity ends after the toast for a known
        // error.
        getActivity().finish();
    }

    @Override
    public void requestTicketCounts(RequestTicketSelection requestTicketSelection) {
        // Request code 1, set below, is matched in onFragmentResult so the chosen counts are
        // routed back to the presenter.
        Bundle bundle = new Bundle(3);
        bundle.putInt("maxseat_count", requestTicketSelection.getMaxSeats());
        bundle.putSerializable("seat_types", requestTicketSelection.getSeatTypes());

        TicketCounts ticketCounts = requestTicketSelection.getInitialCounts();
        // Initial counts are added only when they are present.
        if (ticketCounts != null) bundle.putParcelable("ticket_counts", ticketCounts);

        showFragment(OldSeatChoiceFragment.class).withArguments(bundle).withAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right).withRequestCode(1).execute();
    }

    @Override
    public void onTicketCountsObtained(TicketCounts ticketCounts) {
        // Once counts arrive, the map is enabled for picking and the proceed text switches to the
        // select-seats prompt.
        theatreView.setTicketCounts(ticketCounts);
        theatreView.setEnabled(true);
        tvProceed.setText(R.string.button_select_seats);
    }

    @Override
    public void onOccupancyUpdated(List<Seat> reservedSeats) {
        theatreView.onReservedSeatsObtained(reservedSeats);
    }

    @Override
    public void onPerformanceWithWrongType() {
        Timber.wtf("onPerformanceWithWrongType: wrong performance fed into AssignedBookingFragment. %s", performance);
        // Reports result code 100 with no data before finishing.
        setResult(100, null);
        finish();
    }

    @Override
    public void onAvailabilityBookedOut() {
        LibraryUtil.longToast(this, R.string.toast_booked_out);
        getActivity().finish();
    }

    @Override
    public void onAvailabilityPurchasePossible() {
        submitTextRes = R.string.button_buy_ok_format;
    }

    @Override
    public void onAvailabilityReservationPossible() {
        submitTextRes = R.string.button_reserve_ok_format;
    }

    @Override
    public void changeSelectionMode(TheatreView.SelectionMode selectionMode) {
        theatreView.setSelectionMode(selectionMode);
    }

    @Override
    public void selectSeats(List<Seat> seats) {
        theatreView.setSelectedSeats(seats);
    }

    @Override
    public void startSuggestionFinder(TheatreView.OnSuggestionListener onSuggestionListener) {
        theatreView.startSuggestionAlgorithm(onSuggestionListener);
    }

    @Override
    public void onSuggestedSeatsObtained(List<Seat> suggestions) {
        int amount = suggestions.size();
        String seatWord = getResources().getQuantityString(R.plurals.global_seat, amount);
        // submitTextRes gets the seat count and a plural word. For example, 3 suggestions fill the
        // format with 3 and the plural form for three seats.
        tvProceed.setText(getString(submitTextRes, amount, seatWord));
    }

    @Override
    public void onErrorNoSuggestedSeats() {
        LibraryUtil.shortToast(this, R.string.toast_errornotseatsuggestion);
    }

    @Override
    public void onSeatAddedWithMoreRequired(int amount) {
        String seatWord = getResources().getQuantityString(R.plurals.global_seat, amount);
        // Shows how many more seats must be picked, using the "more" format instead of
        // submitTextRes.
        tvProceed.setText(getString(R.string.button_reserve_more_format, amount, seatWord));
    }

    @Override
    public void onSeatAddedNoMoreRequired(int amount) {
        String seatWord = getResources().getQuantityString(R.plurals.global_seat, amount);
        tvProceed.setText(getString(submitTextRes, amount, seatWord));
    }

    @Override
    public void onFinishGranted() {
        // we're done here
        getActivity().finish();
    }

    @Override
    public void onErrorProceedAdminCantReserve() {
        LibraryUtil.shortToast(this, R.string.toast_erroradmincantreserve);
        // we're done here
        getActivity().finish();
    }

    @Override
    public void onErrorProceedNoSeatsSelected() {
        LibraryUtil.shortToast(this, R.string.toast_seatselection_noseats);
    }

    @Override
    public void onErrorProceedNotEnoughSeatsSelected(int amount) {
        LibraryUtil.shortToast(this, getString(R.string.toast_seatselection_missingseats, amount));
    }

    @Override
    public void startSelectionCheck(TheatreView.SelectionCheckListener chosenListener) {
        theatreView.startSelectionCheckAlgorithm(chosenListener);
    }

    @Override
    public void setupSelectionCheck(List<CheckInfo> checkInfos) {
        // The map stays inactive while the choice buttons are shown; finishSelectionCheck turns it
        // back on.
        theatreView.setActive(false);
        layoutChoiceButtons.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // An explicit iterator is used so hasNext can tell whether the current button is the last
        // one.
        for (Iterator<CheckInfo> infoIterator = checkInfos.iterator(); infoIterator.hasNext(); ) {
            CheckInfo checkInfo = infoIterator.next();
            Button button = (Button) inflater.inflate(R.layout.general_button, layoutChoiceButtons, false);
            button.setText(checkInfo.name);
            button.setOnClickListener(view -> checkInfo.proceedAction.call());

            // Width 0 with weight 1 makes the buttons share the row equally; the weight sum set
            // after the loop equals their count.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // Only a button followed by another gets a right margin, so the gap falls between
            // buttons and not after the last one.
            if (infoIterator.hasNext()) {
                params.rightMargin = buttonPadding;
            }
            layoutChoiceButtons.addView(button, params);
        }
        layoutChoiceButtons.setWeightSum(checkInfos.size());
        layoutChoice.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateSelectionCheck(boolean wheelchair, int amount) {
        tvChoice.setText(wheelchair ? R.string.tv_theatre_choice_wheelchair : R.string.tv_theatre_choice_normal);
        // Fills the check format with the amount; for example, 2 gives the format filled with 2.
        tvProceed.setText(getString(R.string.tv_seat_check_format, amount));
    }

    @Override
    public void finishSelectionCheck() {
        theatreView.setActive(true);
        layoutChoice.setVisibility(View.GONE);
    }

    @Override
    public void onErrorNoSelectionPossible() {
        Timber.e("no selection possible because of misconfiguration");
    }

    @Override
    public void setProceedEnabled(boolean enabled) {
        tvProceed.setEnabled(enabled);
    }

    @Override
    public void hideRadioGroup() {
        rgModes.setVisibility(View.GONE);
    }

    @Override
    public void onSeatsMoved(List<SeatCoordinates> coordinates) {
        // The view's selection is replaced by the given coordinates, and the user is told with a
        // long toast.
        theatreView.setSelectedSeatsByCoordinates(coordinates);
        LibraryUtil.longToast(this, R.string.toast_errorseatsmoved);
    }

    /**
     * Hands the reservation and its total price to ConfirmActivity as the extras "reservation" and
     * "total_price".
     */
    @Override
    public void onReservationPlaced(PlacedReservation placedReservation) {
        Intent intent = new Intent(getContext(), ConfirmActivity.class);
        intent.putExtra("reservation", placedReservation.getReservation());
        intent.putExtra("total_price", placedReservation.getPrice());
        startActivity(intent);
    }

    @Override
    public void onReservationError(Throwable throwable) {
        LibraryUtil.shortToast(this, R.string.toast_errorseatsnotaccessible);
    }

    @Override
    public void onReservationErrorNotAccessible() {
        LibraryUtil.shortToast(this, R.string.toast_errornotaccessible);
    }

    @Override
    public void onReservationErrorSingleUnoccupied() {
        LibraryUtil.shortToast(this, R.string.toast_errorsingleunoccupied);
    }

    @Override
    protected void onFragmentResult(Class<? extends PMBaseFragment> origin, int requestCode, int resultCode, @Nullable Bundle args) {
        super.onFragmentResult(origin, requestCode, resultCode, args);
        // Only the ticket-count request started in requestTicketCounts is handled here. Result
        // code 200 delivers the chosen counts to the presenter; any other result closes the
        // activity.
        if (requestCode == 1) {
            if (resultCode == 200) {
                TicketCounts ticketCounts = args.getParcelable("ticket_counts");
                getPresenter().deliverTicketCounts(ticketCounts);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    protected int getFragmentContainerResourceId() {
        return R.id.include_fragment_fragment_container;
    }
}
